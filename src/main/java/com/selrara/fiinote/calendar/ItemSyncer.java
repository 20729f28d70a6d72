package com.selrara.fiinote.calendar;

import android.view.MotionEvent;

import com.selrara.fiinote.config.AppSettings;

/**
 * Follows one touch on the calendar grid from its down event and tells whether it has moved past
 * the touch slop, which turns a tap into a stroke or a swipe.
 */
final class ItemSyncer {
    final CalendarActivity activity;
    final CalendarView view;
    private float downX, downY;
    private boolean down;
    private boolean moved;

    ItemSyncer(CalendarActivity activity, CalendarView view) {
        this.activity = activity;
        this.view = view;
    }

    final void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        down = true;
        moved = false;
    }

    final void track(MotionEvent ev) {
        if (down && !moved && ev.getAction() == MotionEvent.ACTION_MOVE) {
            moved = Math.abs(ev.getX() - downX) > AppSettings.touchSlop
                    || Math.abs(ev.getY() - downY) > AppSettings.touchSlop;
        }
    }

    final boolean hasMoved() {
        return moved;
    }

    final void reset() {
        down = false;
        moved = false;
    }
}
