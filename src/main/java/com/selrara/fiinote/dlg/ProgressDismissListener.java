/*
 * Cancel button of the URL import progress dialog. It sets the shared OfflineCheckTask flag, which
 * UrlImportTask passes to its downloads and checks before showing any result.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ProgressDismissListener implements DialogInterface.OnClickListener {
    final UrlInputDialogHandler owner;
    final OfflineCheckTask task;
    final TaskProgressDialog dialog;

    ProgressDismissListener(UrlInputDialogHandler urlInputDialogHandler, OfflineCheckTask offlineCheckTask, TaskProgressDialog taskProgressDialog) {
        this.owner = urlInputDialogHandler;
        this.task = offlineCheckTask;
        this.dialog = taskProgressDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.task.cancelled = true;
        // -1 is the value of DialogInterface.BUTTON_POSITIVE.
        this.dialog.getButton(-1).setEnabled(false);
    }
}
