/*
 * Click listener that hides the command bar in whatever mode it shows when clicked.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

final class CommandBarClickListener implements View.OnClickListener {
	final CommandBar owner;

	CommandBarClickListener(CommandBar bar) {
		owner = bar;
	}

	@Override
	public final void onClick(View view) {
		owner.dismissMode(owner.mode);
	}
}
