/*
 * Shows a row of three labels, a back arrow, the year-month text and a forward arrow, weighted
 * 1:3:1. The arrows change only the year and month held here and redraw the text. A tap on the
 * middle text hands that month to the activity and removes the strip. setYear and setMonth fill
 * the text from outside.
 */
package com.selrara.fiinote.calendar;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

/**
 * The set-date strip: steps a month back or forward, and a tap on the month shown goes there.
 */
final class MenuView extends LinearLayout implements View.OnClickListener {
    final CalendarActivity activity;
    private final TextView prev, label, next;
    private int year;
    /** 1-based, as loadMonth passes it. */
    private int month = 1;

    MenuView(CalendarActivity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 40 scaled by AppSettings.density, so 80 px at a density of 2.
        setMinimumHeight((int) (40 * AppSettings.density));
        prev = addText("\u2039", 1);
        label = addText("", 3);
        next = addText("\u203a", 1);
    }

    private TextView addText(String text, int weight) {
        TextView t = new TextView(getContext());
        t.setText(text);
        t.setTextSize(18);
        t.setTextColor(Paints.colorFg);
        t.setGravity(Gravity.CENTER);
        t.setOnClickListener(this);
        addView(t, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
        return t;
    }

    /** Each time the strip is shown it takes the page's text colour, which a template chosen since may have changed. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (TextView t : new TextView[] {prev, label, next}) t.setTextColor(Paints.colorFg);
    }

    final void setYear(int year) {
        this.year = year;
        showDate();
    }

    final void setMonth(int month) {
        this.month = month;
        showDate();
    }

    private void showDate() {
        // Months below 10 get a leading zero, so year 7 with month 3 shows as 7-03.
        if (label != null) label.setText(year + "-" + (month < 10 ? "0" : "") + month);
    }

    @Override
    public final void onClick(View v) {
        if (v == prev || v == next) {
            // Stepping back from month 1 gives 12 of the year before; stepping forward from 12
            // gives 1 of the next year.
            month += v == prev ? -1 : 1;
            if (month < 1) {
                month = 12;
                year--;
            } else if (month > 12) {
                month = 1;
                year++;
            }
            showDate();
        } else {
            // The month goes one lower with day 1, so month 3 is passed as 2, 1.
            activity.changeDate(year, month - 1, 1);
            activity.dayController.removeMenuView();
        }
    }
}
