/*
 * Runs once PasswordDialog2 accepts the password. It records that the password was checked, then
 * shows the locked note given at construction.
 */
package com.gartabex.freenote;

import com.gartabex.freenote.control.PasswordDialog2;
import com.gartabex.freenote.store.Note;
import com.gartabex.freenote.store.Settings2;

/** Opens the locked note once its password was given. */
final class PasswordCallback implements PasswordDialog2.Callback {
	private final FreeNote activity;
	private final Note note;

	PasswordCallback(FreeNote activity, Note note) {
		this.activity = activity;
		this.note = note;
	}

	@Override
	public void onPasswordOk() {
		// SequenceChoiceListener asks for the password only while this flag is false.
		Settings2.prefs.passwordChecked = true;
		activity.applyNote(note);
		activity.reloadEditor();
	}
}
