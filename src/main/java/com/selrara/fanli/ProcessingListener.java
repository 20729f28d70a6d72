/*
 * Cancel handler for the withdraw progress dialog. It sets the cancelled flag on the
 * OfflineCheckTask shared with WithdrawTask, whose onResult then shows nothing, and it disables
 * button -1 on the progress dialog.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;

final class ProcessingListener implements DialogInterface.OnClickListener {
    final OfflineCheckTask check;
    final TaskProgressDialog progress;

    ProcessingListener(OfflineCheckTask check, TaskProgressDialog progress) {
        this.check = check;
        this.progress = progress;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        check.cancelled = true;
        progress.getButton(-1).setEnabled(false);
    }
}
