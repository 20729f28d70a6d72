/*
 * Click listener that hides the owning title bar with hide(true) on any click.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

final class OkClickListener implements View.OnClickListener {
	final TitleBarController owner;

	OkClickListener(TitleBarController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.hide(true);
	}
}
