/*
 * Cancel listener for the list dialog that does nothing when the dialog is cancelled.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class NoOpCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
