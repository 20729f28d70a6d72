/*
 * Click listener that hides the owning title bar with hide(true) whenever its view is clicked.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
	final TitleBarController owner;

	ConfirmClickListener(TitleBarController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.hide(true);
	}
}
