/*
 * Negative-button handler given to the password dialog's builder. It is empty because bindButtons
 * later replaces that button's click handling with DismissClickListener.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class CancelClickListener8 implements DialogInterface.OnClickListener {
    final PasswordDialog2 owner;

    CancelClickListener8(PasswordDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // No action
    }
}
