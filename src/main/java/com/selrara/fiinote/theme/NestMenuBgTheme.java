/*
 * For the background menu layout only, sets the text of the single id8126 label to opaque black;
 * other layout ids do nothing.
 */
package com.selrara.fiinote.theme;

import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.R;

public final class NestMenuBgTheme implements ThemeApplier {
   @Override
   public final void apply(View root, int layoutId) {
      if (layoutId == R.layout.nest_menu_bg_layout) {
         TextView text = (TextView)root.findViewById(R.id.id8126);
         text.setTextColor(-16777216);
      }
   }
}
