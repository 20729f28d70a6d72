/*
 * Shows a TaskProgressDialog once its show delay expires, unless the task has already finished.
 */
package com.selrara.fiinote.dlg;

import android.os.Handler;
import android.os.Message;

final class DelayedShowHandler extends Handler {
    final TaskProgressDialog dialog;

    DelayedShowHandler(final TaskProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void handleMessage(final Message message) {
        // BackgroundTask.onPostExecute sets cancelled, so a task that finished first suppresses
        // the late show.
        if (!this.dialog.cancelled) {
            try {
                this.dialog.showImmediately();
            } catch (Exception ignored) {
            }
        }
    }
}
