/*
 * Cancel handler for the lag dialog. It does nothing, so cancelling just closes the dialog.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;

final class LagDialogCancelListener implements DialogInterface.OnCancelListener {
    final LagDialogClickListener parent;

    LagDialogCancelListener(LagDialogClickListener owner) {
        this.parent = owner;
    }

    @Override 
    public final void onCancel(DialogInterface dialog) {
    }
}
