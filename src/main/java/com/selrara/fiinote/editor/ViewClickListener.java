/*
 * On click, toggles the write session of the note screen's edit view.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class ViewClickListener implements View.OnClickListener {

	final FiiNote note;

	ViewClickListener(FiiNote note) {
		this.note = note;
	}

	public final void onClick(View view) {
		note.editView.writeSession.toggle();
	}
}
