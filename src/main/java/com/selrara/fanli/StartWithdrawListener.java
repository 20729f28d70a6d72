/*
 * Positive-button handler of the code 993 dialog in WithdrawTask: a click opens AliAccountDialog
 * on the record captured when that dialog was built.
 */
package com.selrara.fanli;

import android.app.Activity;
import android.content.DialogInterface;

final class StartWithdrawListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final NoteRecord record;

    StartWithdrawListener(Activity activity, NoteRecord record) {
        this.activity = activity;
        this.record = record;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new AliAccountDialog(activity, record).display();
    }
}
