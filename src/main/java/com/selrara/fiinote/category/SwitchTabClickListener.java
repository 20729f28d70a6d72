/*
 * On click, moves the panel's pager to page 1 with a smooth scroll.
 */
package com.selrara.fiinote.category;

import android.view.View;

final class SwitchTabClickListener implements View.OnClickListener {
	final CategoryPanel owner;

	SwitchTabClickListener(CategoryPanel panel) {
		owner = panel;
	}

	public final void onClick(View v) {
		owner.pager.setCurrentItem(1, true);
	}
}
