/*
 * Handles the cancel button of the bind progress dialog. It sets the shared cancel flag, which
 * AliBindTask checks before applying its result and which is also handed to the HTTP call. It then
 * disables the progress dialog's positive button so it can't be pressed again.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;

final class AliProgressCancelListener implements DialogInterface.OnClickListener {
    final AliAccountDialog owner;
    final OfflineCheckTask cancelFlag;
    final TaskProgressDialog progressDialog;

    AliProgressCancelListener(AliAccountDialog owner, OfflineCheckTask cancelFlag, TaskProgressDialog progressDialog) {
        this.owner = owner;
        this.cancelFlag = cancelFlag;
        this.progressDialog = progressDialog;
    }

    public final void onClick(DialogInterface dialog, int which) {
        cancelFlag.cancelled = true;
        progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).
                setEnabled(false);
    }
}
