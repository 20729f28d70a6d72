/*
 * Sets opaque black text on six TextViews of the main settings layout, including set_user and
 * app_info, when apply receives that layout's id; other ids are ignored.
 */
package com.selrara.fiinote.theme;

import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.R;

public final class SetTheme implements ThemeApplier {
   @Override
   public final void apply(View root, int layoutId) {
      if (layoutId == R.layout.nest_menu_set_layout) {
         // Each id must be present under root, since a null from findViewById would throw at
         // setTextColor.
         TextView text = (TextView)root.findViewById(R.id.id8066);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_link_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_user);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8069);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_auto_sync_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.app_info);
         text.setTextColor(-16777216);
      }
   }
}
