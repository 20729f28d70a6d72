/*
 * Does nothing on click, so the button it is set on only gets the dialog's own default handling.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener {
    final RegisterDialog dialog;

    IgnoreClickListener(RegisterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
