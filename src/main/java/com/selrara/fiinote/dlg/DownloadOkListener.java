/*
 * Button handler for the GIF download progress dialog. It sets the shared cancelled flag, which
 * GifDownloadTask.onResult checks before doing anything, and greys out the positive button so it
 * cannot be pressed twice.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class DownloadOkListener implements DialogInterface.OnClickListener {
    final OfflineCheckTask state;
    final TaskProgressDialog progressDialog;
    DownloadOkListener(OfflineCheckTask s, TaskProgressDialog p) {
        state = s;
        progressDialog = p;
    }
    public final void onClick(DialogInterface dialog, int which) {
        state.cancelled = true;
        progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }
}
