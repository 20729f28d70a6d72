/*
 * On click, hides the command bar of the shared note screen and shows its selection bar in its
 * place.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {

	final FiiNote note;

	ActionClickListener(FiiNote note) {
		this.note = note;
	}

	public final void onClick(View view) {
		note.commandBar.hide();
		note.selectionBar.show();
	}
}
