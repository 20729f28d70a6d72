/*
 * Click handler that forwards the click to the search window's onBackPressed.
 */
package com.selrara.fanli;

import android.view.View;

final class CloseDetailListener implements View.OnClickListener {
    final SearchWindow owner;

    CloseDetailListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onClick(View v) {
        owner.onBackPressed();
    }
}
