/*
 * Dialog button handler that saves the note screen, passing true, when pressed.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class SaveDialogListener implements DialogInterface.OnClickListener {
	final FiiNote note;
	SaveDialogListener(FiiNote note) {
		this.note = note;
	}
	public final void onClick(DialogInterface dialog, int id) {
		note.save(true);
	}
}
