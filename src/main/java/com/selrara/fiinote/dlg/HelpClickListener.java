/*
 * Replacement for the password dialog's neutral button. It hides the keyboard and shows the
 * password readme alert on top, without dismissing the password dialog.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

import com.selrara.fiinote.util.CommonUtils;

final class HelpClickListener implements View.OnClickListener {
    final PasswordDialog2 owner;

    HelpClickListener(PasswordDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        CommonUtils.hideKeyboard(owner.passwordField);
        owner.showReadme();
    }
}
