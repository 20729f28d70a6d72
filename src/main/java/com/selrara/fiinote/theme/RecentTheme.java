/*
 * For the recent menu layout only, turns the text of the id8135 label opaque black; any other
 * layout id leaves root unchanged.
 */
package com.selrara.fiinote.theme;

import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.R;

public final class RecentTheme implements ThemeApplier {
   @Override
   public final void apply(View root, int layoutId) {
      if (layoutId == R.layout.nest_menu_recent_layout) {
         TextView text = (TextView)root.findViewById(R.id.id8135);
         text.setTextColor(-16777216);
      }
   }
}
