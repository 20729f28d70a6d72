/*
 * Passes long presses on ListPopup rows to the callback only when it also implements
 * ListPopupLongCallback. If that callback returns true, the popup is closed and the press is
 * reported as handled. Otherwise false is returned, so the list treats it as an ordinary long
 * press.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;
import android.widget.AdapterView;

final class ListPopupItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ListPopup menu;

	ListPopupItemLongClickListener(ListPopup menu) {
		this.menu = menu;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean longClicked = false;
		if (menu.callback != null && menu.callback instanceof ListPopupLongCallback) {
			if (((ListPopupLongCallback)menu.callback).onItemLongClicked(position)) {
    			try {
    				// The flag is set before dismiss, so the press still counts as handled if
    				// dismiss throws.
    				longClicked = true;
    				menu.popupWindow.dismiss();
    			} catch (Exception e) {
    			}
			}
		}
		
		return longClicked;
	}
}
