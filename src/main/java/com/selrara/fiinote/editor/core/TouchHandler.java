/*
 * Runs the single tap that TouchController deferred 180 ms earlier. The message is dropped if the
 * activity is finishing or if keyboardWasShown or tipClosed is set. In mode 6, with no style
 * items, it calls setMode(0, true); otherwise it sends the stored view coordinates to handleTap.
 */
package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.config.AppSettings;

final class TouchHandler extends Handler {

    final TouchController controller;

    TouchHandler(TouchController controller) {
        this.controller = controller;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (controller.activity.isFinishing()
                || controller.view.keyboardWasShown
                || controller.view.tipClosed) {
            return;
        }

        if (controller.activity.mode == 6
                && AppSettings.currentNote != null
                && AppSettings.currentNote.document.style.count == 0) {
            controller.activity.setMode(0, true);
        } else {
            controller.handleTap(msg.arg1, msg.arg2, false);
        }
    }
}
