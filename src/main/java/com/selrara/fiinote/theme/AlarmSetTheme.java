/*
 * Recolours the alarm settings layout. When apply receives that layout's id, it sets opaque black
 * text on the listed labels and also gives as_tpInfo a white background. Any other layout id
 * leaves the views untouched.
 */
package com.selrara.fiinote.theme;

import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.R;

public final class AlarmSetTheme implements ThemeApplier {
   @Override
   public final void apply(View root, int layoutId) {
      // ThemeUtil calls every applier for every layout, so this check is what keeps the lookups
      // below off unrelated view trees.
      if (layoutId == R.layout.alarm_set) {
         // Each id must exist in root as a TextView. A missing id returns null and setTextColor
         // throws; a view of another type fails the cast.
         TextView text = (TextView)root.findViewById(R.id.total_alarms);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.pager);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.as_tpInfo);
         text.setTextColor(-16777216);
         // -1 is opaque white, so this one view gets black text on a white background rather than
         // only a text colour.
         text.setBackgroundColor(-1);
         text = (TextView)root.findViewById(R.id.id8005);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8006);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8007);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8008);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.list_vcheck_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.list_scheck_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.list_light_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.list_beep_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8010);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8011);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.id8012);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.show_flag_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.snooze_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.unlock_txt);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_alarm_info);
         text.setTextColor(-16777216);
         text = (TextView)root.findViewById(R.id.set_alarm_info2);
         text.setTextColor(-16777216);
      }
   }
}
