/*
 * Button handler for the unlink dialog. It starts SyncThread.showProgress with the checkbox state
 * read at click time, so toggles made earlier through CacheCheckListener or the delete
 * confirmation are included.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckedTextView;

import com.selrara.fiinote.net.SyncThread;

final class SaveCheckedListener implements DialogInterface.OnClickListener {
    final UnlinkDialog owner;
    final Activity activity;
    final CheckedTextView checkBox;

    SaveCheckedListener(UnlinkDialog owner, Activity activity, CheckedTextView checkBox) {
        this.owner = owner;
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SyncThread.showProgress(activity, checkBox.isChecked());
    }
}
