/*
 * Dialog button handler that reloads the note screen when its button is pressed.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

final class ReloadDialogListener implements DialogInterface.OnClickListener {
	final FiiNote note;
	ReloadDialogListener(FiiNote note) {
		this.note = note;
	}
	public final void onClick(DialogInterface dialog, int id) {
		note.reload();
	}
}
