/*
 * Marks the shared OfflineCheckTask as cancelled, so TklLookupTask.onResult drops its result, and
 * disables dialog button -1 (DialogInterface.BUTTON_POSITIVE) so the cancel cannot be pressed
 * twice.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;

final class CancelClickListener2 implements DialogInterface.OnClickListener {
    final OfflineCheckTask state;
    final TaskProgressDialog dialog;

    CancelClickListener2(OfflineCheckTask offlineCheckTask, TaskProgressDialog taskProgressDialog) {
        this.state = offlineCheckTask;
        this.dialog = taskProgressDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        this.state.cancelled = true;
        this.dialog.getButton(-1).setEnabled(false);
    }
}
