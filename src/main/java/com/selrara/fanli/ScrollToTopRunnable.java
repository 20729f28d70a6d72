/*
 * Follows the same focus steps as ScrollToPositionRunnable with row 0 at offset 0, returning the
 * owner's result list to its top.
 */
package com.selrara.fanli;

final class ScrollToTopRunnable implements Runnable {

	final SearchWindow owner;

	ScrollToTopRunnable(SearchWindow searchWindow) {
		this.owner = searchWindow;
	}

	@Override
	public final void run() {
			owner.resultList.clearFocus();
			owner.resultList.requestFocusFromTouch();
			owner.resultList.setSelectionFromTop(0, 0);
			owner.resultList.clearFocus();
	}

}
