/*
 * Recolours the skin menu layout. When apply receives that layout's id, it sets opaque black text
 * on the listed labels and on the set_page_zoom CheckedTextView. Other ids return with nothing
 * done, since ThemeUtil hands every layout to every applier.
 */
package com.selrara.fiinote.theme;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.gartabex.freenote.R;

public final class SkinTheme implements ThemeApplier {
   @Override
   public final void apply(View root, int layoutId) {
      if (layoutId == R.layout.nest_menu_skin_layout) {
         // Views are fetched by id from root and must exist with the type they are cast to; a null
         // lookup throws at setTextColor.
         TextView text = (TextView)root.findViewById(R.id.template_l);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.save_as_default_txt);
         text.setTextColor(-16777216);
         // set_page_zoom is a CheckedTextView, itself a TextView subclass, so it takes the same
         // colour call; the separate variable exists only because of the cast.
         CheckedTextView checked = (CheckedTextView)root.findViewById(R.id.set_page_zoom);
         checked.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8140);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8141);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_invert_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_properties_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.unlimit_canvas_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.rtl_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_lineno_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_font_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.hide_template_txt);
         text.setTextColor(-16777216);
         // The fanli applier also uses id8160 and id8141. The layout guard, not the id, decides
         // which view gets recoloured.
         text = (TextView)root.findViewById(R.id.id8160);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_margin_left);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_line_spacing);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_textbox_line_spacing);
         text.setTextColor(-16777216);
      }
   }
}
