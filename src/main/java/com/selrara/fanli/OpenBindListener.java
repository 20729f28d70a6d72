/*
 * Neutral-button handler from WithdrawConfirmCallback: a click opens AliAccountDialog on the
 * panel's state, which is read at click time rather than at construction.
 */
package com.selrara.fanli;

import android.app.Activity;
import android.content.DialogInterface;

final class OpenBindListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final FanliPanel panel;

    OpenBindListener(Activity activity, FanliPanel panel) {
        this.activity = activity;
        this.panel = panel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new AliAccountDialog(activity, panel.state).display();
    }
}
