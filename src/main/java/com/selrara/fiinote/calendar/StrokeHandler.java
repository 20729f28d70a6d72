package com.selrara.fiinote.calendar;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.Paints;

/**
 * Message 1 commits the stroke drawn last, 300 ms after the pen is lifted: a stroke that never
 * moved is a tap on the grid (arg1, arg2) and is dropped; any other is added to the month's
 * layer with an undo step, and the overlay is flattened into the cached page.
 */
final class StrokeHandler extends Handler {
    final CalendarView view;

    StrokeHandler(CalendarView view) {
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what != 1) return;
        CalendarActivity activity = view.activity;
        if (view.touching && view.draggedItem != null) {
            if (view.firstTouch) {
                view.draggedItem = null;
                if (view.pressRow != -1) view.isInsideGrid(msg.arg1, msg.arg2);
            } else {
                activity.dayAdapter.addDeleteAction();
                activity.dayController.monthStore.notes.add(view.draggedItem);
                activity.dayController.monthStore.notes.markDirty((NoteDocument) null);
                if (view.cacheCanvas != null && activity.bitmapCache.backBitmap != null) {
                    view.cacheCanvas.drawBitmap(activity.bitmapCache.backBitmap, Paints.matrix, null);
                }
                view.draggedItem = null;
            }
            if (activity.bitmapCache.backBitmap != null) activity.bitmapCache.backBitmap.eraseColor(0);
            view.touching = false;
            activity.navigator.release();
        }
        view.invalidate();
    }
}
