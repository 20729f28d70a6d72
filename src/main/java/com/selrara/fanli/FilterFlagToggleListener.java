/*
 * Click handler that flips the filter state's reverse flag and reruns the favorite search so the
 * list reflects the change.
 */
package com.selrara.fanli;

import android.view.View;

final class FilterFlagToggleListener implements View.OnClickListener {
    final SearchWindow owner;

    FilterFlagToggleListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onClick(View v) {
        owner.filterState.reverse = !owner.filterState.reverse;
        owner.refreshFavSearch();
    }
}
