/*
 * For the dlg_calendar layout, sets a 10dp padding around the dialog and gives every label, edit
 * field and the 24-hour checkbox the same 13-unit scaled text size. The two lower labels also get
 * wrap-content size with a 5dp top margin. Other layout ids are ignored.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class CalendarDialogSizer implements LayoutAdjuster {
    @Override
    public final void adjust(View root, int layoutResId) {
        if (layoutResId == R.layout.dlg_calendar) {
            LinearLayout ll = (LinearLayout) root.findViewById(R.id.id8101);
            ll.setPadding((int) (10 * AppSettings.density), (int) (10 * AppSettings.density), (int) (10 * AppSettings.density), (int) (10 * AppSettings.density));

            TextView txt = (TextView) root.findViewById(R.id.id8074);
            // The value 13*density/spDensity is passed in sp units; for example, density 3 and
            // spDensity 3.3 give about 11.82.
            txt.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
            EditText et = (EditText) root.findViewById(R.id.first_day);
            et.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
            txt = (TextView) root.findViewById(R.id.id8075);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) txt.getLayoutParams();
            // -2 is WRAP_CONTENT; the cast requires the label's parent to be a LinearLayout, and
            // the 5dp top margin separates it from the field above.
            lp.width = -2;
            lp.height = -2;
            lp.topMargin = (int) (5 * AppSettings.density);
            txt.setLayoutParams(lp);
            txt.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

            et = (EditText) root.findViewById(R.id.holidays_);
            et.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
            txt = (TextView) root.findViewById(R.id.id8076);
            lp = (LinearLayout.LayoutParams) txt.getLayoutParams();
            lp.width = -2;
            lp.height = -2;
            lp.topMargin = (int) (5 * AppSettings.density);
            txt.setLayoutParams(lp);
            txt.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
            CheckedTextView ctv = (CheckedTextView) root.findViewById(R.id._24hour);
            ctv.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
        }
    }
}
