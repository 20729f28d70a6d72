/*
 * Runs when the charset dialog is cancelled, whether by back press or by the Cancel button; it
 * drops the dialog's byte buffer and notifies the callback, if there is one.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class TxtCancelListener implements DialogInterface.OnCancelListener {
    final TxtCharsetDialog dialog;
    final TextInputCallback callback;
    TxtCancelListener(TxtCharsetDialog dlg, TextInputCallback cb) {
        dialog = dlg;
        callback = cb;
    }
    public final void onCancel(DialogInterface dialog) {
        this.dialog.bytes = null;
        if(this.callback != null) callback.onCancelled();
    }
}
