/*
 * Flips the checked mark of the tapped view, which PasswordDialog.submit reads as the user's
 * acknowledgement before a password is stored.
 */
package com.selrara.fiinote.dlg;

import android.view.View;
import android.widget.CheckedTextView;

final class KnowCheckClickListener implements View.OnClickListener {
    final PasswordDialog owner;

    KnowCheckClickListener(PasswordDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        CheckedTextView c = (CheckedTextView) v;
        c.setChecked(!c.isChecked());
    }
}
