/*
 * Recolours the keyboard menu layout. For that layout id only, nine TextViews get opaque black
 * text: the id8158 label and the set_..._txt option labels.
 */
package com.selrara.fiinote.theme;

import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.R;

public final class KeyboardTheme implements ThemeApplier {
   @Override
   public final void apply(View root, int layoutId) {
      if (layoutId == R.layout.nest_menu_keyboard_layout) {
         // id8158 is also looked up by other appliers. Only the layout check above decides which
         // of them acts, because ThemeUtil calls all of them.
         TextView text = (TextView)root.findViewById(R.id.id8158);
         text.setTextColor(-16777216);
         // A view missing under root makes findViewById return null, and the colour call then
         // throws.
         text = (TextView)root.findViewById(R.id.set_suggestion_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_pastejpg_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_pastekeepformat_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_autotag_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_autonow_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_autonumber_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_autobreak_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_autov_txt);
         text.setTextColor(-16777216);
      }
   }
}
