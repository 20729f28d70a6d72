/*
 * Cancels the revision history dialog's underlying alert dialog, whichever button it is attached
 * to and whichever index it receives.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class CancelDialogClickListener2 implements DialogInterface.OnClickListener {
    final RevisionHistoryDialog dialog;

    CancelDialogClickListener2(RevisionHistoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog1, int which) {
        dialog.dialog.cancel();
    }
}
