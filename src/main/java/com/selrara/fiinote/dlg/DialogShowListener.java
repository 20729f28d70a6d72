/*
 * Runs bindButtons once the password dialog is shown and its buttons exist. show() installs this
 * listener only on API level 8 and above.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class DialogShowListener implements DialogInterface.OnShowListener {
    final PasswordDialog2 owner;

    DialogShowListener(PasswordDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        owner.bindButtons();
    }
}
