/*
 * Click handler that passes the activity and the panel itself to AliAccountDialog.showBindDialog,
 * and reads or changes nothing before that call.
 */
package com.selrara.fanli;

import android.app.Activity;
import android.view.View;

final class ActivityOpenListener implements View.OnClickListener {
    final FanliPanel panel;
    final Activity activity;

    ActivityOpenListener(FanliPanel fanli, Activity activity) {
        this.panel = fanli;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AliAccountDialog.showBindDialog(this.activity, this.panel);
    }
}
