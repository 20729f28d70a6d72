/*
 * Click handler that enters search mode by calling setSearchMode(true, true) on the window.
 */
package com.selrara.fanli;

import android.view.View;

final class ShowSearchListener implements View.OnClickListener {
    final SearchWindow owner;

    ShowSearchListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onClick(View v) {
        owner.setSearchMode(true, true);
    }
}
