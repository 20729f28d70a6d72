/*
 * Scroll listener that sets the activity's selectedPosition to the first visible row on every
 * scroll callback. Scroll state changes are ignored.
 */
package com.selrara.fiinote.browser;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
	 final BrowserActivity activity;

	 ListScrollListener(BrowserActivity activity) {
      this.activity = activity;
	 }
	 
	 @Override
   public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      activity.selectedPosition = firstVisibleItem;
  }

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
  }
};
