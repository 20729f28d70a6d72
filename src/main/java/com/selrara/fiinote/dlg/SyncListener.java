/*
 * Synchronize button of the cache prompt. It opens LinkAccountDialog with the activity and 0, and
 * leaves the checkbox as it was.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class SyncListener implements DialogInterface.OnClickListener {
    final CacheCheckListener owner;

    SyncListener(CacheCheckListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LinkAccountDialog.show(owner.activity, 0);
    }
}
