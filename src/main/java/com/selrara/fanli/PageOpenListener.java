/*
 * Click handler that passes the activity and the panel to RebateHelper.checkWithdraw. The panel
 * reference is fixed when the listener is built.
 */
package com.selrara.fanli;

import android.app.Activity;
import android.view.View;

final class PageOpenListener implements View.OnClickListener {
    final FanliPanel panel;
    final Activity activity;

    PageOpenListener(FanliPanel fanli, Activity activity) {
        this.panel = fanli;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        RebateHelper.checkWithdraw(this.activity, this.panel);
    }
}
