/*
 * Sets opaque black text on the title, the no-fill label and the background prompt of the colour
 * picker layout, and does nothing for any other layout id.
 */
package com.selrara.fiinote.theme;

import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.R;

public final class ColorPickerTheme implements ThemeApplier {
   @Override
   public final void apply(View root, int layoutId) {
      if (layoutId == R.layout.color_picker_layout) {
         TextView text = (TextView)root.findViewById(R.id.title);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.no_fill_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.bg_prompt);
         text.setTextColor(-16777216);
      }
   }
}
