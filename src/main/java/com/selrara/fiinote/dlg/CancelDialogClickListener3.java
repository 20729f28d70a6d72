/*
 * Button handler that cancels its dialog, so the dialog's cancel listener also runs if one is set.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class CancelDialogClickListener3 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
