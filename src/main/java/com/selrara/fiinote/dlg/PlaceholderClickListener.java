/*
 * Empty button handler held by UnlinkDialog. A click relies on the dialog's default dismissal and
 * starts no other work.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class PlaceholderClickListener implements DialogInterface.OnClickListener {
    final UnlinkDialog owner;

    PlaceholderClickListener(UnlinkDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // No action
    }
}
