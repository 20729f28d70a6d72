/*
 * Handles the password dialog's Cancel button once bound: hides the keyboard for all four fields,
 * then dismisses the dialog.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

final class PasswordCancelClickListener implements View.OnClickListener {
    final PasswordDialog owner;

    PasswordCancelClickListener(PasswordDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.hideKeyboard();
        owner.dialog.dismiss();
    }
}
