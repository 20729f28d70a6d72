/*
 * Cancel handler for a progress dialog. It raises the shared task's cancelled flag and disables
 * the positive button so the cancel cannot be pressed twice.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;

final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    final FanliPanel panel;
    final OfflineCheckTask task;
    final TaskProgressDialog progress;

    ConfirmDialogClickListener(FanliPanel fanli, OfflineCheckTask task, TaskProgressDialog progress) {
        this.panel = fanli;
        this.task = task;
        this.progress = progress;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Load tasks read this flag in onResult and skip all UI output once it is set.
        this.task.cancelled = true;
        this.progress.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }
}
