/*
 * Positive-button handler for PasswordDialog that does nothing; the real OK handling is attached
 * by bindButtons after show.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class NoOpPositiveListener implements DialogInterface.OnClickListener {
    final PasswordDialog owner;

    NoOpPositiveListener(PasswordDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
