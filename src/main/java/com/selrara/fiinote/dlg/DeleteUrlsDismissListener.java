/*
 * Cancel listener of the options list. However the list is cancelled, including through its Cancel
 * button, it opens a new UrlDialog for the same note.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class DeleteUrlsDismissListener implements DialogInterface.OnCancelListener {
    final DeleteUrlsOptionsDialog dialog;

    DeleteUrlsDismissListener(DeleteUrlsOptionsDialog deleteUrlsOptionsDialog) {
        this.dialog = deleteUrlsOptionsDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        new UrlDialog(this.dialog.note, null).show();
    }
}
