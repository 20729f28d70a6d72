/*
 * Back-key cancel callback of the password dialog. It does nothing beyond the dialog closing.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class PasswordCancelListener2 implements DialogInterface.OnCancelListener {
    final PasswordDialog2 owner;

    PasswordCancelListener2(PasswordDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // No action
    }
}
