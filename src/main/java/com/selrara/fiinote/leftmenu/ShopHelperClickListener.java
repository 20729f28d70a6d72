/*
 * Opens the FanliPanel for the binder's activity; it is bound only when the shop helper item is
 * listed.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fanli.FanliPanel;

final class ShopHelperClickListener implements View.OnClickListener {
	final GeneralItemBinder binder;
	ShopHelperClickListener(GeneralItemBinder binder) {
		this.binder = binder;
	}
	
	public final void onClick(View v) {
		FanliPanel.open(binder.activity);
	}
}
