/*
 * Runnable that moves the calendar activity back one day, then snaps the page view closed, redraws
 * the calendar view and refreshes the shown date.
 */
package com.selrara.fiinote.calendar;

final class BackTask implements Runnable {
    final CalendarActivity activity;

    BackTask(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.goToPreviousDay();
        this.activity.pageView.snapClosed();
        this.activity.dayController.views.calendarView.invalidate();
        this.activity.dayController.refreshDate();
    }
}
