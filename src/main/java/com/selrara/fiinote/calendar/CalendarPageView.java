/*
 * Scrolling frame layout that links its slide and menu hooks to CalendarActivity. Opening content
 * commits a pending color pick to the accent and the brush button. Sliding is refused while the
 * calendar view is touched. Closing a menu cancels the calendar gesture and removes the menu view.
 */
package com.selrara.fiinote.calendar;

import android.content.Context;
import android.util.AttributeSet;

import com.selrara.fiinote.commonviews.SimpleScrollFrameLayout;

public class CalendarPageView extends SimpleScrollFrameLayout {
    private final CalendarActivity activity2;

    public CalendarPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity2 = (CalendarActivity) context;
    }

    @Override
    protected final void onContentOpened() {
        if (colorPicker != null) {
            activity2.accent = colorPicker.getColor();
            activity2.dayController.views.brushButton.setUnderlineColor(activity2.accent);
            activity2.dayController.views.brushButton.invalidate();
            colorPicker.save(true);
            colorPicker.refreshHueView();
            // Clearing the picker makes the commit happen once for each pick.
            colorPicker = null;
        }
    }

    @Override
    protected final boolean canSlideOpen() {
        return !activity2.dayController.views.calendarView.touching;
    }

    @Override
    protected final void onMenuClosed() {
        activity2.dayController.views.calendarView.cancelGesture();
        activity2.dayController.removeMenuView();
    }

    @Override
    protected final boolean canScrollLeft() {
        // Left and right scroll requests move to the previous or next page and always report true.
        activity2.scrollToPrevious();
        return true;
    }

    @Override
    protected final boolean canScrollRight() {
        activity2.scrollToNext();
        return true;
    }
}
