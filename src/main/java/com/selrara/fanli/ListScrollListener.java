/*
 * Scroll listener on the result list that manages the loading bar and, while the item window is
 * shown, switches the top bar between its search layout and its buy layout.
 */
package com.selrara.fanli;

import android.view.View;
import android.widget.AbsListView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

final class ListScrollListener implements AbsListView.OnScrollListener {
    final SearchWindow owner;

    ListScrollListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The loading bar is hidden and nothing else changes when there is no search task,
        // favOnlyMode is off, or no request is pending (id -1).
        if (owner.searchTask == null || !owner.favOnlyMode || owner.pendingRequestId == -1) {
            owner.loadingBar.setVisibility(View.GONE);
        } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (owner.searchTask.advance()) {
                owner.loadingBar.setVisibility(View.GONE);
            }
        } else if (owner.itemWindow.getVisibility() == View.VISIBLE) {
            // Once scrolled past the first row, the filter bar, search input and search-go button
            // are shown and the buy bar is hidden.
            if (firstVisibleItem > 0) {
                owner.resultList.setPadding(0, 0, 0, 0);
                owner.filterBar.setVisibility(owner.favOnlyMode ? View.VISIBLE : View.GONE);
                owner.searchInput.setVisibility(View.VISIBLE);
                owner.cancelButton.setVisibility(View.VISIBLE);
                owner.cancelButton.setTextColor(Paints.colorFg);
                owner.cancelButton.setText(android.R.string.search_go);
                owner.topBar.setPadding(owner.topBar.getPaddingLeft(), 0, 0, 0);
                owner.buyBar.setVisibility(View.INVISIBLE);
            } else {
                owner.filterBar.setVisibility(View.GONE);
                owner.searchInput.setVisibility(View.INVISIBLE);
                owner.cancelButton.setVisibility(View.GONE);
                owner.topBar.setPadding(owner.topBar.getPaddingLeft(), 0,
                        (int) (12 * AppSettings.density), 0);
                owner.clearSearchButton.setVisibility(View.INVISIBLE);
                owner.buyBar.setVisibility(View.VISIBLE);
                owner.resultList.setPadding(0, 0, 0, owner.buyBar.getMeasuredHeight());
            }
        }
    }
}
