/*
 * Click handler that opens the rebate dialog for panel.state as it is at click time, so it
 * reflects any refresh done since the listener was built.
 */
package com.selrara.fanli;

import android.app.Activity;
import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    final FanliPanel panel;
    final Activity activity;

    ActionClickListener(FanliPanel fanli, Activity activity) {
        this.panel = fanli;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        RebateDialogs.showRebateDialog(this.activity, this.panel.state);
    }
}
