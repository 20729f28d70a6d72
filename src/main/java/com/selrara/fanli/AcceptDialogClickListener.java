/*
 * Dialog click handler that cancels an offline-check task by raising its cancelled flag, then
 * greys out the progress dialog's positive button.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;

final class AcceptDialogClickListener implements DialogInterface.OnClickListener {
    final OfflineCheckTask task;
    final TaskProgressDialog progress;

    AcceptDialogClickListener(OfflineCheckTask task, TaskProgressDialog progress) {
        this.task = task;
        this.progress = progress;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // onResult handlers that share this task skip all their output once this flag is set.
        this.task.cancelled = true;
        this.progress.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }
}
