/*
 * Neutral-button handler given to the builder. It is empty because bindButtons replaces it with
 * HelpClickListener, which shows help without closing the dialog.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ForgetClickListener implements DialogInterface.OnClickListener {
    final PasswordDialog2 owner;

    ForgetClickListener(PasswordDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // No action
    }
}
