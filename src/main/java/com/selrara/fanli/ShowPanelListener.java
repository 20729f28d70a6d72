/*
 * Click handler that calls the search window's onBackPressed.
 */
package com.selrara.fanli;

import android.view.View;

final class ShowPanelListener implements View.OnClickListener {
    final SearchWindow owner;

    ShowPanelListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onClick(View v) {
        owner.onBackPressed();
    }
}
