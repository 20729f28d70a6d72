/*
 * A click listener that opens the toolbar menu anchored on the command bar's mainText view,
 * whichever view was clicked.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class ToolbarClickListener2 implements View.OnClickListener {
	final TextSelectionController owner;

	ToolbarClickListener2(TextSelectionController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.showToolbarMenu(((FiiNote) owner.host).commandBar.mainText);
	}
}
