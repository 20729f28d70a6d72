/*
 * Forwards a popup window's dismissal to the ListPopup's callback. The callback is read at dismiss
 * time, and the forwarding is skipped when none is set.
 */
package com.selrara.fiinote.commonviews;

import android.widget.PopupWindow;

final class ListPopupDismissListener implements PopupWindow.OnDismissListener {
	final ListPopup menu;

	ListPopupDismissListener(ListPopup menu) {
		this.menu = menu;
	}

	@Override
	public void onDismiss() {
		if (menu.callback != null) {
			menu.callback.onDismissed();
		}
	}
}
