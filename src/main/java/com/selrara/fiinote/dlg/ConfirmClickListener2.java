/*
 * Positive-button handler given to the password dialog's builder. It is empty because bindButtons
 * swaps in SubmitClickListener, which keeps the dialog open on bad input.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ConfirmClickListener2 implements DialogInterface.OnClickListener {
    final PasswordDialog2 owner;

    ConfirmClickListener2(PasswordDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // No action
    }
}
