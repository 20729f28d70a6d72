/*
 * Handles the Cancel button of the prompt that CacheCheckListener opens; its click does nothing,
 * so AlertDialog's default dismissal closes the prompt.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class CacheCancelListener implements DialogInterface.OnClickListener {
    final CacheCheckListener owner;

    CacheCancelListener(CacheCheckListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // No action - cancel dismisses the dialog
    }
}
