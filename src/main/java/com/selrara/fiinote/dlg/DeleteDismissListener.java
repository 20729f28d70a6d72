/*
 * Cancel callback of the delete confirmation, reached by the back key or DeleteCancelListener. It
 * leaves the checkbox untouched.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class DeleteDismissListener implements DialogInterface.OnCancelListener {
    final DeleteClickListener2 owner;

    DeleteDismissListener(DeleteClickListener2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // No action
    }
}
