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
        // Reports true only while an editor panel is in edit mode.
        return this.activity.dayController != null && this.activity.dayController.editor != null && this.activity.dayController.editor.panel.editing;
    }

    @Override
    public final boolean tryWorkWith(boolean b, boolean b2) {
        // With no editor this proceeds; otherwise it proceeds only if the editor agrees to close.
        return this.activity.dayController == null || this.activity.dayController.editor == null || this.activity.dayController.editor.tryClose(this.activity);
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
