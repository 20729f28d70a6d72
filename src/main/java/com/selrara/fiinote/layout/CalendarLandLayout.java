/*
 * Resizes a few views of the calendar's landscape header in place: fixed units are multiplied by
 * AppSettings.density and truncated to int, and text sizes are passed through the same density to
 * sp conversion. The static method keeps no state; root must contain every id used, and
 * AppSettings must be set first.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.commonviews.UnderlineTextView;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

// Scales the calendar's landscape header views by the screen density.
public final class CalendarLandLayout {

    public static void applyCalendarLayout(final View root)
    {
        LinearLayout another_land_head = (LinearLayout)root.findViewById(R.id.another_land_head);
        RelativeLayout.LayoutParams relativeLayoutParams=(RelativeLayout.LayoutParams)another_land_head.getLayoutParams();
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the head fills its RelativeLayout parent
        // both ways, and only the 15 unit bottom margin scales.
        relativeLayoutParams.width=-1;
        relativeLayoutParams.height=-1;
        relativeLayoutParams.bottomMargin=(int)(15*AppSettings.density);
        another_land_head.setLayoutParams(relativeLayoutParams);

        AddBtn calendar_iv_add_another = (AddBtn)root.findViewById(R.id.calendar_iv_add_another);
        LinearLayout.LayoutParams clp_calendar_iv_add_another=(LinearLayout.LayoutParams)calendar_iv_add_another.getLayoutParams();
        clp_calendar_iv_add_another.width=(int)(42*AppSettings.density);
        // Height -1 matches the parent's height, so only the 42 unit width scales, for example 63
        // pixels at density 1.5.
        clp_calendar_iv_add_another.height=-1;
        calendar_iv_add_another.setLayoutParams(clp_calendar_iv_add_another);

        UnderlineTextView calendar_brush=(UnderlineTextView)root.findViewById(R.id.calendar_brush);
        // Passing density*16/spDensity as sp yields 16*density pixels when spDensity matches the
        // platform's scaled density, for example 24 pixels at density 1.5.
        calendar_brush.setTextSize(AppSettings.density * 16 / AppSettings.spDensity);

        TextView calendar_eraser=(TextView)root.findViewById(R.id.calendar_eraser);
        calendar_eraser.setTextSize(AppSettings.density * 16 / AppSettings.spDensity);

        TextView calendar_zoom=(TextView)root.findViewById(R.id.calendar_zoom);
        calendar_zoom.setTextSize(AppSettings.density * 16 / AppSettings.spDensity);

        ImageView menuRedo = (ImageView)root.findViewById(R.id.menuRedo);
        LinearLayout.LayoutParams clp_menuRedo=(LinearLayout.LayoutParams)menuRedo.getLayoutParams();
        clp_menuRedo.width=(int)(53*AppSettings.density);
        clp_menuRedo.height=-1;
        menuRedo.setLayoutParams(clp_menuRedo);

    }

}
