/*
 * Sets opaque black text on the three labels of the launch settings layout when apply receives
 * that layout's id; every other id is a no-op.
 */
package com.selrara.fiinote.theme;

import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.R;

public final class LaunchSetTheme implements ThemeApplier {
   @Override
   public final void apply(View root, int layoutId) {
      if (layoutId == R.layout.nest_menu_launch_set_layout) {
         TextView text = (TextView)root.findViewById(R.id.id8159);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8163);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.always_visible_txt);
         text.setTextColor(-16777216);
      }
   }
}
