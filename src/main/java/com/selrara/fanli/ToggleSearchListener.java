/*
 * Click handler: while the results view is visible it enters search mode with (true, true);
 * otherwise it hides the window.
 */
package com.selrara.fanli;

import android.view.View;

final class ToggleSearchListener implements View.OnClickListener {
    final SearchWindow owner;

    ToggleSearchListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onClick(View v) {
        if (owner.resultsView.getVisibility() == View.VISIBLE) {
            owner.setSearchMode(true, true);
        } else {
            owner.hide();
        }
    }
}
