/*
 * Item handler passed with the adapter to the revision dialog builder; it ignores taps, since each
 * row sets its own click listener.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class SelectNoOpClickListener implements DialogInterface.OnClickListener {
    final RevisionHistoryDialog dialog;

    SelectNoOpClickListener(RevisionHistoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
