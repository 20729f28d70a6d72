/*
 * Sets opaque black text on six labels of the paint menu layout when apply receives that layout's
 * id, and ignores any other id.
 */
package com.selrara.fiinote.theme;

import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.R;

public final class PaintTheme implements ThemeApplier {
   @Override
   public final void apply(View root, int layoutId) {
      if (layoutId == R.layout.nest_menu_paint_layout) {
         TextView text = (TextView)root.findViewById(R.id.id8158);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.shape_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.grid_container_check_txt);
         text.setTextColor(-16777216);
         // The colour picker theme also recolours no_fill_txt. The two never act on the same call,
         // because each needs its own layout id.
         text = (TextView)root.findViewById(R.id.no_fill_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.smoothing_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.cp_palm_txt);
         text.setTextColor(-16777216);
      }
   }
}
