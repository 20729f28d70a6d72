/*
 * Cancel-button handler for the charset dialog. It calls cancel() on the clicked dialog, so the
 * dialog's cancel listener runs just as it does on a back press.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    final TxtCharsetDialog dialog;
    DialogCancelListener(TxtCharsetDialog dlg) {
        dialog = dlg;
    }
    public final void onClick(DialogInterface dialog, int which) {
        // The parameter shadows the field, so the clicked dialog is the one cancelled.
        dialog.cancel();
    }
}
