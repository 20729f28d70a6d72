/*
 * Click handler that sets the shared filter mode to 2 and reruns the favorite search with it.
 */
package com.selrara.fanli;

import android.view.View;

final class FilterSetListener implements View.OnClickListener {
    final SearchWindow owner;

    FilterSetListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onClick(View v) {
        owner.filterState.mode = 2;
        owner.refreshFavSearch();
    }
}
