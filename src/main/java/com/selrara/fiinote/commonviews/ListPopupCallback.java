/*
 * Receives a ListPopup's row clicks, returning true to close the popup, and is told when the popup
 * is dismissed.
 */
package com.selrara.fiinote.commonviews;

public interface ListPopupCallback {
	boolean onItemClicked(int pos);
	void onDismissed();
}
