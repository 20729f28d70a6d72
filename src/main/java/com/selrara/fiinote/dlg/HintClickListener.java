/*
 * Copies the previously saved hint into the hint field when the hint link is tapped, then clears
 * its error, focuses it and hides the keyboard.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

final class HintClickListener implements View.OnClickListener {
    final PasswordDialog owner;
    final String hint;

    HintClickListener(PasswordDialog owner, String hint) {
        super();
        this.owner = owner;
        this.hint = hint;
    }

    @Override
    public final void onClick(View v) {
        owner.hintInput.setText(hint);
        owner.hintInput.setError(null);
        owner.hintInput.requestFocus();
        owner.hideKeyboard();
    }
}
