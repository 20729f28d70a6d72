/*
 * Cancel listener registered on the bind dialog; its onCancel body is empty, and the dialog is
 * built non-cancelable.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

final class AliCancelDialogListener implements DialogInterface.OnCancelListener {
    final AliAccountDialog dialog;

    AliCancelDialogListener(AliAccountDialog dialog) {
        this.dialog = dialog;
    }

    public final void onCancel(DialogInterface dialog) {
    }
}
