/*
 * Turns gestures of three or more fingers into a drag of a ScrollFrameLayout. handleTouch feeds
 * events to the tracker only while the layout allows sliding open. onGestureStart calls handleDrag
 * with 0 and sets the layout's shared touchConsumed flag. While the flag is set, onGestureTimed
 * calls handleDrag with 2 and the current focus, and onGestureCancel calls it with 1 and clears
 * the flag. handleTouch reports every event as handled, even ones it ignores.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.view.MotionEvent;

import com.selrara.fiinote.editor.stroke.GestureCallback;
import com.selrara.fiinote.editor.stroke.GestureTracker;

final class ScrollGestureListener implements GestureCallback {
    final ScrollFrameLayout layout;
    private final GestureTracker detector;

    public ScrollGestureListener(ScrollFrameLayout layout, Context ctx) {
        this.layout = layout;
        detector = new GestureTracker(ctx, this);
    }

    private float focusX, focusY;

    @Override
    public void onGestureCancel() {
        // Only a drag that this listener started is ended, at the last stored focus x.
        if (layout.touchConsumed) {
            ScrollFrameLayout.handleDrag(layout, focusX, 1);
            layout.touchConsumed = false;
        }
    }
    
    public boolean handleTouch(MotionEvent e) {
        // When sliding is not allowed, events never reach the tracker, so no gesture can start.
        if (layout.canSlideOpen()) {
            detector.onTouchEvent(e);
        }
        return true;
    }

    @Override
    public boolean onGestureTimed(GestureTracker g, long dur) {
        if (layout.touchConsumed) {
            focusX = g.getFocusX();
            focusY = g.getFocusY();
            ScrollFrameLayout.handleDrag(layout, focusX, 2);
        }
        return false;
    }

    // A drag with three or more fingers starts only when the menu is closed and no scroll is running
    @Override
    public boolean onGestureStart(GestureTracker g, MotionEvent e) {
        // A drag starts only when the menu is closed, no scroll is running, and at least three
        // pointers are down.
        if (!layout.isMenuOpen()
                && layout.scroller.isFinished() && e.getPointerCount() >= 3) {
            layout.onMenuClosed();
            layout.touchConsumed = true;
            focusX = g.getFocusX();
            focusY = g.getFocusY();
            ScrollFrameLayout.handleDrag(layout, focusX, 0);
            return true;
        }
        return false;
    }
}
