/*
 * Confirms the delete path of the cache prompt. It reaches through DeleteClickListener2 to
 * CacheCheckListener to check its box, then closes the confirmation dialog.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener2 owner;

    ConfirmDeleteListener(DeleteClickListener2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.owner.checkBox.setChecked(true);
        dialog.dismiss();
    }
}
