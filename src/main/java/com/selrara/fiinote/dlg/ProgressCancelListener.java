/*
 * Cancels a running conversion: it sets host.cancelled, which the page loop checks before each
 * page, and disables the button against repeat presses.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnClickListener {
    final PdfExportDialog host;

    ProgressCancelListener(final PdfExportDialog host) {
        this.host = host;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.host.cancelled = true;
        this.host.progress.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }
}
