package com.selrara.fiinote.calendar;

final class ForwardTask implements Runnable {
    final CalendarActivity activity;

    ForwardTask(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Steps forward one day, then resets the page scroll and redraws.
        this.activity.goToNextDay();
        this.activity.pageView.snapClosed();
        this.activity.dayController.views.calendarView.invalidate();
        this.activity.dayController.refreshDate();
    }
}
