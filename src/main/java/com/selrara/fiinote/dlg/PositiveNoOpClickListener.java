/*
 * Placeholder positive-button handler for the revision dialog; setupListView later replaces the
 * button's click listener with the delete handler.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class PositiveNoOpClickListener implements DialogInterface.OnClickListener {
    final RevisionHistoryDialog dialog;

    PositiveNoOpClickListener(RevisionHistoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
