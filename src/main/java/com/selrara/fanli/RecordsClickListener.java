/*
 * Click handler that hands its panel to FanliPanel.runPanelRequest on every click.
 */
package com.selrara.fanli;

import android.view.View;

final class RecordsClickListener implements View.OnClickListener {
    final FanliPanel panel;

    RecordsClickListener(FanliPanel fanli) {
        this.panel = fanli;
    }

    @Override
    public final void onClick(View v) {
        FanliPanel.runPanelRequest(this.panel);
    }
}
