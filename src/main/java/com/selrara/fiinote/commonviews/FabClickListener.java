/*
 * Handles a tap on the menu button by collapsing the menu if it is expanded, and otherwise hides
 * the tapped view.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

final class FabClickListener implements View.OnClickListener {
	
	final FloatingActionsMenu menu;
	
	FabClickListener(FloatingActionsMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public final void onClick(View v) {
		if (menu.expanded) {
			menu.collapse();
		} else {
			v.setVisibility(View.INVISIBLE);
		}
	}
}
