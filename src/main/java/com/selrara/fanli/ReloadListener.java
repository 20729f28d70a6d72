/*
 * Click handler that opens the FanliPanel for the search window's activity.
 */
package com.selrara.fanli;

import android.view.View;

final class ReloadListener implements View.OnClickListener {
    final SearchWindow owner;

    ReloadListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onClick(View v) {
        FanliPanel.open(owner.activity);
    }
}
