/*
 * Routes the bound OK button to PasswordDialog.submit, which decides whether the dialog closes.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

final class PasswordOkClickListener implements View.OnClickListener {
    final PasswordDialog owner;

    PasswordOkClickListener(PasswordDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.submit();
    }
}
