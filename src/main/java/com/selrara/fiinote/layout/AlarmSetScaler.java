/*
 * Resizes the views of the alarm_set screen in code so that they follow the scale factors held in
 * AppSettings (density, density2, spDensity). The only method, adjust, does nothing unless it is
 * given the alarm_set layout id. When it is, it walks a fixed list of view ids and gives each view
 * pixel sizes, margins, padding or text size computed from those factors. Almost every field row
 * follows the same pattern: an 80-unit label, a zero-width field and a wrap-content button, all 38
 * units tall. The result therefore depends on the AppSettings values already being set when adjust
 * runs.
 */
package com.selrara.fiinote.layout;

import static com.selrara.fiinote.config.AppSettings.density;
import static com.selrara.fiinote.config.AppSettings.density2;
import static com.selrara.fiinote.config.AppSettings.spDensity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

/**
 * Holds no fields, so one instance can be reused. Each call reads the current density values from
 * AppSettings at that moment.
 */
public final class AlarmSetScaler implements LayoutAdjuster
{

  /**
   * The root view must be inflated from alarm_set. Every id looked up below must exist, or the
   * chained call on the null result throws. Each parent must be a LinearLayout wherever
   * LinearLayout.LayoutParams is cast, or a ClassCastException is thrown.
   */
  @Override
  public final void adjust(final View root,int layout)
  {
    // Any other layout id leaves the view tree untouched. This makes it harmless to pass every
    // inflated layout through this adjuster.
    if(layout==R.layout.alarm_set){
      // Sizes are in density units turned into pixels by truncation. For example, at density 1.5
      // the scroll area is (int)(240*1.5) = 360 px wide.
      final ScrollView sv = (ScrollView)root.findViewById(R.id.id8001);
      ViewGroup.LayoutParams lp = sv.getLayoutParams();
      lp.width = (int)(240*density);
      // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the scroll area fills its parent's height.
      lp.height = -1;
      // Editing the params object alone does not make the view lay itself out again. Passing it
      // back through setLayoutParams does, and every block below repeats this step.
      sv.setLayoutParams(lp);
      
      LinearLayout lay = (LinearLayout)root.findViewById(R.id.id8002);
      lay.setPadding((int)(10*density), (int)(10*density), (int)(5*density), 0);
      
      TextView tv = (TextView)root.findViewById(R.id.total_alarms);
      // setTextSize(float) takes scaled-pixel units, which the platform multiplies by its own text
      // scale. Dividing by spDensity cancels that scale when the two match. For example, density 2
      // and spDensity 2.6 give 26/2.6 = 10 sp, which becomes 26 px, the same as 13*density.
      tv.setTextSize(13*density/spDensity);
      
      FrameLayout fl = (FrameLayout)root.findViewById(R.id.id8003);
      // The cast to LinearLayout.LayoutParams assumes this frame sits directly inside a
      // LinearLayout. Margins and later zero widths rely on that type.
      LinearLayout.LayoutParams lp0 = (LinearLayout.LayoutParams)fl.getLayoutParams();
      lp0.width = -1;
      lp0.height = (int)(48*density);
      fl.setLayoutParams(lp0);
      
      tv = (TextView)root.findViewById(R.id.pager);
      tv.setTextSize(13*density/spDensity);
      
      View v = root.findViewById(R.id.id8004);
      LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)v.getLayoutParams();
      lp1.width = -1;
      // The one-unit line height uses density2, not density, and is truncated like every other
      // size here. A density2 below 1 would make (int)(1*density2) equal 0, and the line would
      // have no height.
      lp1.height = (int)(1*density2);
      lp1.leftMargin = (int)(3*density);
      lp1.topMargin = (int)(4*density);
      lp1.rightMargin = (int)(3*density);
      lp1.bottomMargin = (int)(13*density);
      v.setLayoutParams(lp1);
      
      
      Button btn = (Button)root.findViewById(R.id.new_alarm);
      LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)btn.getLayoutParams();
      // -2 is WRAP_CONTENT. The button's width follows its text, while the height is fixed at 38
      // units, e.g. 57 px at density 1.5.
      lp2.width = -2;
      lp2.height = (int)(38*density);
      btn.setLayoutParams(lp2);
      btn.setTextSize(13*density/spDensity);
      // The minimum width keeps the short-label buttons from shrinking below 60 units when their
      // text is narrow.
      btn.setMinWidth((int)(60*density));
      
      btn = (Button)root.findViewById(R.id.remove);
      lp2 = (LinearLayout.LayoutParams)btn.getLayoutParams();
      lp2.width = -2;
      lp2.height = (int)(38*density);
      btn.setLayoutParams(lp2);
      btn.setTextSize(13*density/spDensity);
      btn.setMinWidth((int)(60*density));
      
      // This third button gets the same height and text size but no minimum width. Unlike the two
      // above, it may be narrower than 60 units.
      btn = (Button)root.findViewById(R.id.as_more);
      lp2 = (LinearLayout.LayoutParams)btn.getLayoutParams();
      lp2.width = -2;
      lp2.height = (int)(38*density);
      btn.setLayoutParams(lp2);
      btn.setTextSize(13*density/spDensity);
      
      tv = (TextView)root.findViewById(R.id.as_tpInfo);
      tv.setTextSize(13*density/spDensity);
      
      tv = (TextView)root.findViewById(R.id.id8005);
      lp2 = (LinearLayout.LayoutParams)tv.getLayoutParams();
      // All labels in the form get the same 80-unit width and 38-unit height. Their fields then
      // start at the same horizontal position in each row.
      lp2.width = (int)(80*density);
      lp2.height = (int)(38*density);
      tv.setLayoutParams(lp2);
      tv.setTextSize(13*density/spDensity);
      
      EditText et = (EditText)root.findViewById(R.id.title);
      // The title field only gets a minimum height, not a fixed one, so unlike the other fields it
      // can grow taller than 38 units.
      et.setMinHeight((int)(38*density));
      et.setTextSize(13*density/spDensity);
      
      tv = (TextView)root.findViewById(R.id.id8006);
      lp2 = (LinearLayout.LayoutParams)tv.getLayoutParams();
      lp2.width = (int)(80*density);
      lp2.height = (int)(38*density);
      tv.setLayoutParams(lp2);
      tv.setTextSize(13*density/spDensity);
      
      et = (EditText)root.findViewById(R.id.alarmDate);
      lp2 = (LinearLayout.LayoutParams)et.getLayoutParams();
      // A width of 0 inside a LinearLayout gives the field only the space assigned by its layout
      // weight. The field therefore takes what the label and buttons in the row leave free.
      lp2.width = 0;
      lp2.height = (int)(38*density);
      et.setLayoutParams(lp2);
      et.setTextSize(13*density/spDensity);
      
      tv = (TextView)root.findViewById(R.id.id8007);
      lp2 = (LinearLayout.LayoutParams)tv.getLayoutParams();
      lp2.width = (int)(80*density);
      lp2.height = (int)(38*density);
      tv.setLayoutParams(lp2);
      tv.setTextSize(13*density/spDensity);
      
      et = (EditText)root.findViewById(R.id.alarmTime);
      lp2 = (LinearLayout.LayoutParams)et.getLayoutParams();
      lp2.width = 0;
      lp2.height = (int)(38*density);
      et.setLayoutParams(lp2);
      et.setTextSize(13*density/spDensity);
      
      tv = (TextView)root.findViewById(R.id.id8008);
      lp2 = (LinearLayout.LayoutParams)tv.getLayoutParams();
      lp2.width = (int)(80*density);
      lp2.height = (int)(38*density);
      tv.setLayoutParams(lp2);
      tv.setTextSize(13*density/spDensity);
      
      et = (EditText)root.findViewById(R.id.dueTime);
      lp2 = (LinearLayout.LayoutParams)et.getLayoutParams();
      lp2.width = 0;
      lp2.height = (int)(38*density);
      et.setLayoutParams(lp2);
      et.setTextSize(13*density/spDensity);

      btn = (Button)root.findViewById(R.id.alarmDateBtn);
      lp2 = (LinearLayout.LayoutParams)btn.getLayoutParams();
      lp2.width = -2;
      lp2.height = (int)(38*density);
      btn.setLayoutParams(lp2);
      btn.setTextSize(13*density/spDensity);
      
      btn = (Button)root.findViewById(R.id.alarmClearBtn);
      lp2 = (LinearLayout.LayoutParams)btn.getLayoutParams();
      lp2.width = -2;
      lp2.height = (int)(38*density);
      btn.setLayoutParams(lp2);
      btn.setTextSize(13*density/spDensity);
      
      // The option rows below are full width and as tall as their content. Their top margin puts 8
      // units between them and the rows above.
      LinearLayout l = (LinearLayout)root.findViewById(R.id.id8203);
      LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams)l.getLayoutParams();
      lp3.width = -1;
      lp3.height = -2;
      lp3.topMargin = (int)(8*density);
      l.setLayoutParams(lp3);

      ImageView img = (ImageView)root.findViewById(R.id.list_vcheck);
      // Each icon passes through CommonUtils.refreshDensity before its padding and params are set
      // here. That way the size values below are the last ones applied.
      CommonUtils.refreshDensity(img);
      // Right padding alone creates a 5-unit gap between the icon and the text beside it. The
      // other sides are set to zero.
      img.setPadding(0, 0, (int)(5*density), 0);
      lp3 = (LinearLayout.LayoutParams)img.getLayoutParams();
      lp3.width = -2;
      lp3.height = (int)(38*density);
      img.setLayoutParams(lp3);
      tv = (TextView)root.findViewById(R.id.list_vcheck_txt);
      tv.setTextSize(13*density/spDensity);
      
      img = (ImageView)root.findViewById(R.id.list_scheck);
      CommonUtils.refreshDensity(img);
      img.setPadding(0, 0, (int)(5*density), 0);
      lp3 = (LinearLayout.LayoutParams)img.getLayoutParams();
      lp3.width = -2;
      lp3.height = (int)(38*density);
      img.setLayoutParams(lp3);
      tv = (TextView)root.findViewById(R.id.list_scheck_txt);
      tv.setTextSize(13*density/spDensity);
      
      img = (ImageView)root.findViewById(R.id.list_light);
      CommonUtils.refreshDensity(img);
      img.setPadding(0, 0, (int)(5*density), 0);
      lp3 = (LinearLayout.LayoutParams)img.getLayoutParams();
      lp3.width = -2;
      lp3.height = (int)(38*density);
      img.setLayoutParams(lp3);
      tv = (TextView)root.findViewById(R.id.list_light_txt);
      tv.setTextSize(13*density/spDensity);
      
      img = (ImageView)root.findViewById(R.id.list_beep);
      CommonUtils.refreshDensity(img);
      img.setPadding(0, 0, (int)(5*density), 0);
      lp3 = (LinearLayout.LayoutParams)img.getLayoutParams();
      lp3.width = -2;
      lp3.height = (int)(38*density);
      img.setLayoutParams(lp3);
      tv = (TextView)root.findViewById(R.id.list_beep_txt);
      tv.setTextSize(13*density/spDensity);
      
      
      // This row repeats the 8-unit top margin used for the earlier option row.
      l = (LinearLayout)root.findViewById(R.id.id8204);
      lp3 = (LinearLayout.LayoutParams)l.getLayoutParams();
      lp3.width = -1;
      lp3.height = -2;
      lp3.topMargin = (int)(8*density);
      l.setLayoutParams(lp3);
      
      tv = (TextView)root.findViewById(R.id.id8010);
      lp2 = (LinearLayout.LayoutParams)tv.getLayoutParams();
      lp2.width = (int)(80*density);
      lp2.height = (int)(38*density);
      tv.setLayoutParams(lp2);
      tv.setTextSize(13*density/spDensity);
      
      et = (EditText)root.findViewById(R.id.alarmSoundPath);
      // Same zero-width pattern as the date and time fields. The path field takes the remaining
      // space next to its label and the volume button.
      lp2 = (LinearLayout.LayoutParams)et.getLayoutParams();
      lp2.width = 0;
      lp2.height = (int)(38*density);
      et.setLayoutParams(lp2);
      et.setTextSize(13*density/spDensity);
      
      btn = (Button)root.findViewById(R.id.volBtn);
      lp2 = (LinearLayout.LayoutParams)btn.getLayoutParams();
      lp2.width = -2;
      lp2.height = (int)(38*density);
      btn.setLayoutParams(lp2);
      btn.setTextSize(13*density/spDensity);
      
      tv = (TextView)root.findViewById(R.id.id8011);
      lp2 = (LinearLayout.LayoutParams)tv.getLayoutParams();
      lp2.width = (int)(80*density);
      lp2.height = (int)(38*density);
      tv.setLayoutParams(lp2);
      tv.setTextSize(13*density/spDensity);
      
      tv = (TextView)root.findViewById(R.id.id8012);
      lp2 = (LinearLayout.LayoutParams)tv.getLayoutParams();
      lp2.width = (int)(80*density);
      lp2.height = (int)(38*density);
      tv.setLayoutParams(lp2);
      tv.setTextSize(13*density/spDensity);
      
      et = (EditText)root.findViewById(R.id.page_link);
      lp2 = (LinearLayout.LayoutParams)et.getLayoutParams();
      lp2.width = 0;
      lp2.height = (int)(38*density);
      et.setLayoutParams(lp2);
      et.setTextSize(13*density/spDensity);
      
      btn = (Button)root.findViewById(R.id.pageClearBtn);
      lp2 = (LinearLayout.LayoutParams)btn.getLayoutParams();
      lp2.width = -2;
      lp2.height = (int)(38*density);
      btn.setLayoutParams(lp2);
      btn.setTextSize(13*density/spDensity);
      
      // The single-option rows from here on use a 10-unit top margin, slightly more than the 8
      // units used above.
      l = (LinearLayout)root.findViewById(R.id.id8013);
      lp3 = (LinearLayout.LayoutParams)l.getLayoutParams();
      lp3.width = -1;
      lp3.height = -2;
      lp3.topMargin = (int)(10*density);
      l.setLayoutParams(lp3);
      // Same icon-and-text treatment as the earlier checkbox icons: refresh, right padding,
      // wrap-content width, 38-unit height.
      img = (ImageView)root.findViewById(R.id.show_flag);
      CommonUtils.refreshDensity(img);
      img.setPadding(0, 0, (int)(5*density), 0);
      lp3 = (LinearLayout.LayoutParams)img.getLayoutParams();
      lp3.width = -2;
      lp3.height = (int)(38*density);
      img.setLayoutParams(lp3);
      tv = (TextView)root.findViewById(R.id.show_flag_txt);
      tv.setTextSize(13*density/spDensity);
      
      l = (LinearLayout)root.findViewById(R.id.id8014);
      lp3 = (LinearLayout.LayoutParams)l.getLayoutParams();
      lp3.width = -1;
      lp3.height = -2;
      lp3.topMargin = (int)(10*density);
      l.setLayoutParams(lp3);
      img = (ImageView)root.findViewById(R.id.snooze);
      CommonUtils.refreshDensity(img);
      img.setPadding(0, 0, (int)(5*density), 0);
      lp3 = (LinearLayout.LayoutParams)img.getLayoutParams();
      lp3.width = -2;
      lp3.height = (int)(38*density);
      img.setLayoutParams(lp3);
      tv = (TextView)root.findViewById(R.id.snooze_txt);
      tv.setTextSize(13*density/spDensity);
      
      l = (LinearLayout)root.findViewById(R.id.id8019);
      lp3 = (LinearLayout.LayoutParams)l.getLayoutParams();
      lp3.width = -1;
      lp3.height = -2;
      lp3.topMargin = (int)(10*density);
      l.setLayoutParams(lp3);
      img = (ImageView)root.findViewById(R.id.unlock);
      CommonUtils.refreshDensity(img);
      img.setPadding(0, 0, (int)(5*density), 0);
      lp3 = (LinearLayout.LayoutParams)img.getLayoutParams();
      lp3.width = -2;
      lp3.height = (int)(38*density);
      img.setLayoutParams(lp3);
      tv = (TextView)root.findViewById(R.id.unlock_txt);
      tv.setTextSize(13*density/spDensity);
      
      
      // The row holding the two action buttons is pushed down 20 units. This is the largest gap on
      // the screen.
      l = (LinearLayout)root.findViewById(R.id.id8015);
      lp3 = (LinearLayout.LayoutParams)l.getLayoutParams();
      lp3.width = -1;
      lp3.height = -2;
      lp3.topMargin = (int)(20*density);
      l.setLayoutParams(lp3);
      btn = (Button)root.findViewById(R.id.ok);
      lp2 = (LinearLayout.LayoutParams)btn.getLayoutParams();
      // Both action buttons get zero width, so the parent row divides its width between them
      // according to their weights.
      lp2.width = 0;
      lp2.height = (int)(38*density);
      btn.setLayoutParams(lp2);
      btn.setTextSize(13*density/spDensity);
      btn = (Button)root.findViewById(R.id.cancel);
      lp2 = (LinearLayout.LayoutParams)btn.getLayoutParams();
      lp2.width = 0;
      lp2.height = (int)(38*density);
      btn.setLayoutParams(lp2);
      btn.setTextSize(13*density/spDensity);

      // This second divider copies the first one except for its 14-unit top margin (the first uses
      // 4). It keeps the same density2-based height and truncation.
      v = root.findViewById(R.id.id8016);
      lp1 = (LinearLayout.LayoutParams)v.getLayoutParams();
      lp1.width = -1;
      lp1.height = (int)(1*density2);
      lp1.leftMargin = (int)(3*density);
      lp1.topMargin = (int)(14*density);
      lp1.rightMargin = (int)(3*density);
      lp1.bottomMargin = (int)(13*density);
      v.setLayoutParams(lp1);
      
      tv = (TextView)root.findViewById(R.id.set_alarm_info);
      tv.setTextSize(13*density/spDensity);
      
      tv = (TextView)root.findViewById(R.id.set_alarm_info2);
      // This info text is stretched to the full width with a 10-unit top margin. The text above it
      // gets only a text size, with its params left as they were.
      lp3 = (LinearLayout.LayoutParams)tv.getLayoutParams();
      lp3.width = -1;
      lp3.height = -2;
      lp3.topMargin = (int)(10*density);
      tv.setLayoutParams(lp3);
      tv.setTextSize(13*density/spDensity);
    }
  }

}
