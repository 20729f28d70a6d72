/*
 * Applies black text to the fanli menu layout. When apply receives that layout's id, it looks up
 * each label, checkbox and question-and-answer text by id and sets its text colour to opaque
 * black. Other ids return at once, which matters because ThemeUtil passes every layout to every
 * applier.
 */
package com.selrara.fiinote.theme;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartabex.freenote.R;

public final class FanliTheme implements ThemeApplier {
   @Override
   public final void apply(View root, int layoutId) {
      if (layoutId == R.layout.nest_menu_fanli_layout) {
         // The lookups assume the inflated fanli layout. Each id must be present under root, or
         // findViewById yields null and the colour call throws.
         TextView text = (TextView)root.findViewById(R.id.id8138);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.fanli_info);
         text.setTextColor(-16777216);
         // These three views are cast to CheckBox, a TextView subclass, so the same setTextColor
         // call applies. A different widget under these ids would make the cast fail.
         CheckBox check = (CheckBox)root.findViewById(R.id.pr_fanli);
         check.setTextColor(-16777216);
         check = (CheckBox)root.findViewById(R.id.pr_pintuan);
         check.setTextColor(-16777216);
         check = (CheckBox)root.findViewById(R.id.pr_coupon);
         check.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8141);
         text.setTextColor(-16777216);
         // Only the ids listed here are recoloured, so a label added to the layout keeps its own
         // colour until a line is added for it.
         text = (TextView)root.findViewById(R.id.fl_manual_1_1);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.fl_manual_2);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.fl_manual_3);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.fl_manual_4);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8149);
         text.setTextColor(-16777216);
         // Question and answer texts are interleaved with the numbered ids; the order does not
         // matter because each call is independent.
         text = (TextView)root.findViewById(R.id.fanli_qa_1);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8151);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.fanli_qa_2);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.fanli_qa_2_r);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8154);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8155);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8156);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8157);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8160);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8161);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8162);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8163);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8164);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8165);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8171);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8172);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8173);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8174);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8166);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.fanli_qa_8_r);
         text.setTextColor(-16777216);
         // fanli_balance, fanli_ytx and fanli_txz get the same black text as the labels above.
         text = (TextView)root.findViewById(R.id.fanli_balance);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.fanli_ytx);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.fanli_txz);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8158);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.fanlirecords);
         text.setTextColor(-16777216);
      }
   }
}
