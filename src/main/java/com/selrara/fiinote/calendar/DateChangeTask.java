/*
 * Runnable that loads the month around a target date into the day controller, snaps the page view
 * closed, redraws the calendar and slides the page in over 300 ms. The slide starts one page width
 * to the left when the target is not later than the current year and month. It starts from the
 * right when the target is later.
 */
package com.selrara.fiinote.calendar;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.selrara.fiinote.util.CalendarUtil;

final class DateChangeTask implements Runnable {
    final CalendarActivity activity;
    final int year;
    final int month;
    final int day;
    final int currentYear;
    final int currentMonth;

    DateChangeTask(CalendarActivity activity, int year, int month, int day, int currentYear, int currentMonth) {
        this.activity = activity;
        this.year = year;
        this.month = month;
        this.day = day;
        this.currentYear = currentYear;
        this.currentMonth = currentMonth;
    }

    @Override
    public final void run() {
        // The stored month is passed one higher, and true is passed along with the neighbor set.
        this.activity.dayController.loadMonth(CalendarUtil.getMonthNeighbors(this.year, this.month + 1, this.day), true);
        this.activity.pageView.snapClosed();
        this.activity.dayController.views.calendarView.invalidate();
        // Slide in from the side matching the direction of the date change
        final TranslateAnimation translateAnimation = new TranslateAnimation((float)((this.currentYear >= this.year && (this.currentYear != this.year || this.currentMonth >= this.month)) ? (-this.activity.pageView.getWidth()) : this.activity.pageView.getWidth()), 0.0f, 0.0f, 0.0f);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setDuration(300L);
        this.activity.pageView.startAnimation(translateAnimation);
    }
}
