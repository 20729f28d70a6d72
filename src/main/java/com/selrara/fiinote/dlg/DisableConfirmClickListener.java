/*
 * Sets the cancelled flag on the offline-check state and disables the progress dialog's positive
 * button. Code that checks this flag, such as LoginTask.onResult, then ignores its result.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class DisableConfirmClickListener implements DialogInterface.OnClickListener {
    final RegisterDialog dialog;
    final OfflineCheckTask confirmed;
    final TaskProgressDialog alertDialog;

    DisableConfirmClickListener(RegisterDialog dialog, OfflineCheckTask confirmed, TaskProgressDialog alertDialog) {
        this.dialog = dialog;
        this.confirmed = confirmed;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        confirmed.cancelled = true;
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }
}
