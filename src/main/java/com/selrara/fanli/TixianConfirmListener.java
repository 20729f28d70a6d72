/*
 * Positive-button handler of the withdraw confirmation dialog. A click builds a progress dialog
 * and one OfflineCheckTask, which ProcessingListener and WithdrawTask share as the cancel flag,
 * then runs WithdrawTask with the password, activity and panel.
 */
package com.selrara.fanli;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.gartabex.freenote.R;

final class TixianConfirmListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final FanliPanel panel;
    final String password;

    TixianConfirmListener(Activity a, FanliPanel f, String p) {
        activity = a;
        panel = f;
        password = p;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity context = activity;
        FanliPanel record = panel;
        String pw = password;
        TaskProgressDialog progress = new TaskProgressDialog(context, R.string.prompt_processing, -1, null);
        // Only its cancelled field is read or written by the code here.
        OfflineCheckTask check = new OfflineCheckTask(null, false);
        DialogUtils.setCancelButton(context, progress, new ProcessingListener(check, progress));
        progress.setTask(new WithdrawTask(pw, check, context, record));
        progress.show();
    }
}
