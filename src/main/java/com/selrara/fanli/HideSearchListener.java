/*
 * Click handler that leaves search mode by calling setSearchMode(false, false) on the window.
 */
package com.selrara.fanli;

import android.view.View;

final class HideSearchListener implements View.OnClickListener {
    final SearchWindow owner;

    HideSearchListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onClick(View v) {
        owner.setSearchMode(false, false);
    }
}
