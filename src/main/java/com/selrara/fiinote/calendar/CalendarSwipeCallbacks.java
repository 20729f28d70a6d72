package com.selrara.fiinote.calendar;

import com.selrara.fiinote.util.Operation;

/**
 * Operation hook that guards swipes against an open editor.
 */
final class CalendarSwipeCallbacks implements Operation {
    final CalendarActivity activity;

    CalendarSwipeCallbacks(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void doWork() {
    }

    @Override
    public final boolean tryWork(boolean b) {
        // Reports true only while the month's strokes have unsaved changes.
        return this.activity.dayController != null && this.activity.dayController.monthStore != null && this.activity.dayController.monthStore.notes.changed;
    }

    @Override
    public final boolean tryWorkWith(boolean b, boolean b2) {
        // With no month loaded this proceeds; otherwise it proceeds only once the month is saved.
        return this.activity.dayController == null || this.activity.dayController.monthStore == null || this.activity.dayController.monthStore.save(this.activity);
    }

    @Override
    public final void setBusy(boolean b) {
    }

    @Override
    public final boolean isBusy() {
        // This always reports busy.
        return true;
    }
}
