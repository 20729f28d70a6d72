/*
 * Click handler that toggles the filter mode between 0 and 1 and then reruns the favorite search.
 */
package com.selrara.fanli;

import android.view.View;

final class FilterToggleListener implements View.OnClickListener {
    final SearchWindow owner;

    FilterToggleListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onClick(View v) {
        // Any mode other than 0, including 2, goes back to 0.
        if (owner.filterState.mode == 0) {
            owner.filterState.mode = 1;
        } else {
            owner.filterState.mode = 0;
        }
        owner.refreshFavSearch();
    }
}
