/*
 * Dialog button handler that does nothing, so a press only gets the default button handling of the
 * dialog it is set on.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class IgnoreButtonClickListener implements DialogInterface.OnClickListener {
    final RegisterDialog dialog;

    IgnoreButtonClickListener(RegisterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
