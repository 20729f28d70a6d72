/*
 * Adds long presses to the popup callback; returning true consumes the press and closes the popup.
 */
package com.selrara.fiinote.commonviews;

public interface ListPopupLongCallback extends ListPopupCallback {
	boolean onItemLongClicked(int pos);
}
