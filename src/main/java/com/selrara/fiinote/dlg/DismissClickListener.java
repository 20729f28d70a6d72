/*
 * Replacement handler for the password dialog's Cancel button. It hides the soft keyboard from the
 * password field before dismissing, so the keyboard does not stay open afterwards.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

import com.selrara.fiinote.util.CommonUtils;

final class DismissClickListener implements View.OnClickListener {
    final PasswordDialog2 owner;

    DismissClickListener(PasswordDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        CommonUtils.hideKeyboard(owner.passwordField);
        owner.dialog.dismiss();
    }
}
