package com.selrara.fiinote.calendar;

import android.view.MotionEvent;

/**
 * Two-finger gestures on the zoomed grid (page 1): a second finger cancels the stroke in progress
 * and the two fingers then pan the grid. Every other touch is left to the view.
 */
final class GestureHandler {
    final CalendarView view;
    final CalendarActivity activity;
    private boolean active;
    private float lastX, lastY;

    GestureHandler(CalendarView view, CalendarActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    /** True when the event belongs to a two-finger gesture and is consumed here. */
    final boolean handle(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (activity.pageIndex != 1) {
            active = false;
            return false;
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN && ev.getPointerCount() == 2) {
            view.clearGesture();
            active = true;
            lastX = (ev.getX(0) + ev.getX(1)) / 2;
            lastY = (ev.getY(0) + ev.getY(1)) / 2;
            return true;
        }
        if (!active) return false;
        if (action == MotionEvent.ACTION_MOVE && ev.getPointerCount() >= 2) {
            float x = (ev.getX(0) + ev.getX(1)) / 2, y = (ev.getY(0) + ev.getY(1)) / 2;
            view.offsetX += x - lastX;
            view.offsetY += y - lastY;
            lastX = x;
            lastY = y;
            activity.bitmapCache.pageIndex = 0;
            view.invalidate();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            active = false;
        }
        return true;
    }
}
