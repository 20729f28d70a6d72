package com.selrara.fiinote.calendar;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shared touch listener of the calendar header buttons: a button is pressed while touched and
 * acts on release inside it.
 */
final class CalendarTouchListener implements View.OnTouchListener {
    final CalendarPageController controller;

    CalendarTouchListener(CalendarPageController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (ev.getX() >= 0 && ev.getY() >= 0 && ev.getX() < v.getWidth() && ev.getY() < v.getHeight()) {
                    CalendarPageController.handleClick(controller, v);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                break;
        }
        return true;
    }
}
