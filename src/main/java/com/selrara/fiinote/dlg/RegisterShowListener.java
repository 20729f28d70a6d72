/*
 * Binds the sign-up dialog's button handlers at show time, the first moment the AlertDialog
 * buttons exist.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class RegisterShowListener implements DialogInterface.OnShowListener {
    final RegisterDialog owner;

    RegisterShowListener(final RegisterDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onShow(final DialogInterface dialog) {
        this.owner.bindButtons();
    }
}
