/*
 * Flips FptBar's showing flag and the show button's selected state together, then invalidates the
 * editor so it redraws.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

final class ShowToggleListener implements View.OnClickListener {
	final FptBar owner;
	ShowToggleListener(FptBar owner) {
		this.owner=owner;
	}
	@Override
	public void onClick(View v) {
		if(!owner.showing)
		{
			owner.showButton.setSelected(true);
			owner.showing=true;
		}else
		{
			owner.showButton.setSelected(false);
			owner.showing=false;
		}

		owner.editView.invalidate();
	}
}
