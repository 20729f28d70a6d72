/*
 * Negative-button handler for PasswordDialog that does nothing; the real Cancel handling is
 * attached by bindButtons after show.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class NoOpNegativeListener implements DialogInterface.OnClickListener {
    final PasswordDialog owner;

    NoOpNegativeListener(PasswordDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
