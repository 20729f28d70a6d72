/*
 * Empty Cancel handler for the FPT dialog; the mode and speed listeners have already saved their
 * changes, so nothing is undone.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class FptCancelListener implements DialogInterface.OnClickListener {
    final FptDialog dialog;
    FptCancelListener(FptDialog fpt) {
        dialog = fpt;
    }
    public final void onClick(DialogInterface d, int w) {
    }
}
