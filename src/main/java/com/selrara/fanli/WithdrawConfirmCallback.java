/*
 * Receives the password entered in PasswordDialog and shows a confirmation dialog naming the
 * stored account and name. Its buttons start the withdrawal, reopen account binding, or do
 * nothing.
 */
package com.selrara.fanli;

import android.app.Activity;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class WithdrawConfirmCallback implements PasswordResultCallback {
    final Activity activity;
    final FanliPanel panel;

    WithdrawConfirmCallback(Activity activity, FanliPanel panel) {
        this.activity = activity;
        this.panel = panel;
    }

    @Override
    public final void onResult(String password) {
        String account = null;
        String name = null;
        Activity context = activity;
        FanliPanel record = panel;
        // stored as "account|name"
        if (record.state.getTitle() != null) {
            int index = record.state.getTitle().indexOf('|');
            if (index == -1) {
                account = record.state.getTitle();
            } else {
                account = record.state.getTitle().substring(0, index);
                name = record.state.getTitle().substring(index + 1);
            }
        }
        // The account variable is reused for the whole message: two lines, each label followed by
        // a full-width colon.
        account = context.getString(R.string.ali_account) + "：" + account + '\n'
                + context.getString(R.string.ali_name) + "：" + name;
        CommonUtils.createDialogBuilder(context).setTitle(R.string.tx_confirm).setMessage(account).setCancelable(true).setPositiveButton(R.string.tixian, new TixianConfirmListener(context, record, password)).setNeutralButton(R.string.fanli_set_ali, new OpenBindListener(context, record)).setNegativeButton(android.R.string.cancel, new IgnoreListener()).show();
    }
}
