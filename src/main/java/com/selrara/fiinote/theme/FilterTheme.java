/*
 * Sets opaque black text on the checkboxes of the filter menu layout when apply receives that
 * layout's id; any other id is ignored.
 */
package com.selrara.fiinote.theme;

import android.view.View;
import android.widget.CheckBox;

import com.gartabex.freenote.R;

public final class FilterTheme implements ThemeApplier {
   @Override
   public final void apply(View root, int layoutId) {
      if (layoutId == R.layout.nest_menu_filter) {
         // All ten views are looked up as CheckBox. Each must exist under root with that type, or
         // the cast fails or a null view throws on setTextColor.
         CheckBox check = (CheckBox)root.findViewById(R.id.sr_taobao);
         check.setTextColor(-16777216);
         check = (CheckBox)root.findViewById(R.id.sr_onlytianmao);
         check.setTextColor(-16777216);
         check = (CheckBox)root.findViewById(R.id.sr_onlyjdzy);
         check.setTextColor(-16777216);
         check = (CheckBox)root.findViewById(R.id.sr_pdd);
         check.setTextColor(-16777216);
         check = (CheckBox)root.findViewById(R.id.sr_onlybrand);
         check.setTextColor(-16777216);
         check = (CheckBox)root.findViewById(R.id.sr_qijian);
         check.setTextColor(-16777216);
         check = (CheckBox)root.findViewById(R.id.sr_zhuanmai);
         check.setTextColor(-16777216);
         check = (CheckBox)root.findViewById(R.id.sr_zhuanying);
         check.setTextColor(-16777216);
         check = (CheckBox)root.findViewById(R.id.sr_other);
         check.setTextColor(-16777216);
         // shop_xinyong_high is handled the same way as the sr_ options, with no separate colour.
         check = (CheckBox)root.findViewById(R.id.shop_xinyong_high);
         check.setTextColor(-16777216);
      }
   }
}
