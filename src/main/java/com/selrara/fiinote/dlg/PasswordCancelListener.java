/*
 * Cancel callback for the password dialog that takes no action, so cancelling by the back key
 * simply closes it.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class PasswordCancelListener implements DialogInterface.OnCancelListener {
    final PasswordDialog owner;

    PasswordCancelListener(PasswordDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
