/*
 * Handles the Delete button of the cache prompt by opening a second confirmation dialog on the
 * owner's activity. OK goes to ConfirmDeleteListener, which checks the box. Cancel and the back
 * key both cancel the dialog and end in DeleteDismissListener, which leaves the box unchecked.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class DeleteClickListener2 implements DialogInterface.OnClickListener {
    final CacheCheckListener owner;

    DeleteClickListener2(CacheCheckListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CommonUtils.createDialogBuilder(owner.activity)
                .setPositiveButton(android.R.string.ok, new ConfirmDeleteListener(this))
                .setNegativeButton(android.R.string.cancel, new DeleteCancelListener(this))
                .setCancelable(true)
                .setOnCancelListener(new DeleteDismissListener(this))
                .setTitle(R.string.delete)
                .setMessage(R.string.ok_confirm)
                .show();
    }
}
