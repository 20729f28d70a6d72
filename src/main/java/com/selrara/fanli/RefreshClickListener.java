/*
 * Click handler that reopens the panel through FanliPanel.openFanli, passing the activity, the
 * panel itself and a true flag.
 */
package com.selrara.fanli;

import android.app.Activity;
import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final FanliPanel panel;
    final Activity activity;

    RefreshClickListener(FanliPanel fanli, Activity activity) {
        this.panel = fanli;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FanliPanel.openFanli(this.activity, this.panel, true);
    }
}
