/*
 * Scrolls the owner's result list so row position sits offset pixels from the top, clearing focus
 * before and after so the list ends without focus.
 */
package com.selrara.fanli;

final class ScrollToPositionRunnable implements Runnable {

	final int position;
	final int offset;
	final SearchWindow owner;

	ScrollToPositionRunnable(SearchWindow searchWindow, int position,
			int scrollY) {
		this.position = position;
		this.offset = scrollY;
		this.owner = searchWindow;
	}

	@Override
	public final void run() {
			owner.resultList.clearFocus();
			owner.resultList.requestFocusFromTouch();
			owner.resultList.setSelectionFromTop(position, offset);
			owner.resultList.clearFocus();
	}

}
