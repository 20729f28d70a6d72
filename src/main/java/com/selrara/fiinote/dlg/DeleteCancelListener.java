/*
 * Negative button of the delete confirmation. It cancels rather than dismisses, so the dialog's
 * DeleteDismissListener cancel callback also runs.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteClickListener2 owner;

    DeleteCancelListener(DeleteClickListener2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
