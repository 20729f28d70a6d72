/*
 * Empty OK handler for the FPT dialog; mode and speed are already saved by their own listeners.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class FptOkListener implements DialogInterface.OnClickListener {
    final FptDialog dialog;
    FptOkListener(FptDialog fpt) {
        dialog = fpt;
    }
    public final void onClick(DialogInterface d, int w) {
    }
}
