/*
 * Runs the revision dialog's list setup once the dialog is shown, when its list view and buttons
 * exist.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class OnShowSetupListener implements DialogInterface.OnShowListener {
    final RevisionHistoryDialog dialog;

    OnShowSetupListener(RevisionHistoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        this.dialog.setupListView();
    }
}
