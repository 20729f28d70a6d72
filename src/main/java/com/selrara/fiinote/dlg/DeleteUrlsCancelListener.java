/*
 * Negative button of the options list from DeleteUrlsOptionsDialog. Cancelling the dialog triggers
 * DeleteUrlsDismissListener, which reopens the URL dialog.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class DeleteUrlsCancelListener implements DialogInterface.OnClickListener {
    final DeleteUrlsOptionsDialog dialog;

    DeleteUrlsCancelListener(DeleteUrlsOptionsDialog deleteUrlsOptionsDialog) {
        this.dialog = deleteUrlsOptionsDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
