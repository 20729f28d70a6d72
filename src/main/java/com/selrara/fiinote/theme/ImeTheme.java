/*
 * Gives the four text views of the IME menu layout opaque black text when apply receives that
 * layout's id, and leaves any other layout alone.
 */
package com.selrara.fiinote.theme;

import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.R;

public final class ImeTheme implements ThemeApplier {
   @Override
   public final void apply(View root, int layoutId) {
      if (layoutId == R.layout.nest_menu_ime) {
         // Each id must resolve to a TextView under root; otherwise a null view throws.
         TextView text = (TextView)root.findViewById(R.id.id8066);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.ime_wechat_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_wechat_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.ime_camera_txt);
         text.setTextColor(-16777216);
      }
   }
}
