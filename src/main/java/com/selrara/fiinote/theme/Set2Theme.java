/*
 * Recolours the second settings layout. When apply receives its id, eight TextViews, both numbered
 * labels and set_..._txt options, get opaque black text; other ids are skipped.
 */
package com.selrara.fiinote.theme;

import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.R;

public final class Set2Theme implements ThemeApplier {
   @Override
   public final void apply(View root, int layoutId) {
      if (layoutId == R.layout.nest_menu_set2_layout) {
         // The lookups are independent of each other. Each view must exist under root as a
         // TextView, or the cast fails or a null view throws.
         TextView text = (TextView)root.findViewById(R.id.id8081);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8084);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8085);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_page_breaks_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_forceFiiPDF_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8088);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_first_strong_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.report_log_txt);
         text.setTextColor(-16777216);
      }
   }
}
