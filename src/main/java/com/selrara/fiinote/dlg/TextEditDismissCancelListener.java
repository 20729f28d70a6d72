/*
 * Cancel listener of the text edit dialog that keeps its owner but does nothing when the dialog is
 * cancelled.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class TextEditDismissCancelListener implements DialogInterface.OnCancelListener {
    final TextEditDialog owner;

    TextEditDismissCancelListener(TextEditDialog textEditDialog) {
        this.owner = textEditDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
