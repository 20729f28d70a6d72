/*
 * Replacement positive-button handler installed by bindButtons. It delegates to submit, which
 * decides whether the dialog closes.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {
    final PasswordDialog2 owner;

    SubmitClickListener(PasswordDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.submit();
    }
}
