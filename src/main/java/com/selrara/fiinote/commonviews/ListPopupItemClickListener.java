/*
 * Handles a tap on a ListPopup row. With no callback the popup always closes. Otherwise the
 * callback gets the position, and the popup closes only if it returns true.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;
import android.widget.AdapterView;

final class ListPopupItemClickListener implements AdapterView.OnItemClickListener {
	final ListPopup menu;

	ListPopupItemClickListener(ListPopup menu) {
		this.menu = menu;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (menu.callback == null || menu.callback.onItemClicked(pos)) {
			try {
				// Errors from dismiss are ignored, so a failed close never breaks the click
				// handling.
				menu.popupWindow.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
