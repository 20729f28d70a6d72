/*
 * Click handler shared by the lock icon and its label. It flips the icon's selected state, which
 * CreateBookPositiveListener reads on OK.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

final class ToggleSelectedClickListener implements View.OnClickListener {
	final NewBookDialog owner;
	final View view;

	ToggleSelectedClickListener(NewBookDialog owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.setSelected(!view.isSelected());
	}
}
