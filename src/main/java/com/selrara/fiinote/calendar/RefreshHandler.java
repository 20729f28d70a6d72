/*
 * Receives the delayed message that scheduleRefresh posts and updates the undo and redo buttons,
 * unless the activity is finishing. It acts on any message without checking its what value.
 */
package com.selrara.fiinote.calendar;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {

    final CalendarPageController controller;

    RefreshHandler(CalendarPageController ctrl) {
        controller = ctrl;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (!controller.activity.isFinishing()) {
            controller.refreshMenuIcons();
        }
    }
}
