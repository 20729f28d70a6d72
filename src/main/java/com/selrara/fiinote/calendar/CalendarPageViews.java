/*
 * Holds the calendar page's views and the selected date, so the controller and its listeners reach
 * them through one object. year and day are plain values, and month is 0-based as Calendar uses
 * it; the controller writes all three.
 */
package com.selrara.fiinote.calendar;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.commonviews.UnderlineTextView;
import com.selrara.fiinote.util.CalendarUtil;

public final class CalendarPageViews {
    // Header
    SimpleTextView headTextView;
    CalendarTextView monthTextView;
    public LinearLayout anotherLandHead;
    public RelativeLayout headView;
    public LinearLayout rightPanel;
    public LinearLayout calendarHead;
    ImageView menuOtherButton;
    public AddBtn addAnotherButton;
    ImageView addButton;
    public UnderlineTextView brushButton;
    public TextView eraserButton;
    public TextView zoomButton;
    ImageView undoButton;
    ImageView redoButton;
    ImageView paintButton;
    public MenuView menuView;
    public TaskListView taskList;
    public BgView pageStyleRoot;

    // Calendar grid
    public CalendarView calendarView;

    // Current date
    public int year;
    public int month;
    public int day;

    /**
     * Returns whether the stored year and month, with the given day, fall on today according to
     * CalendarUtil.isToday. Callers use it to pick entryColor for the header and the hour to
     * highlight in the list.
     */
    public final boolean hasEntries(int day) {
        return CalendarUtil.isToday(year, month, day);
    }
}
