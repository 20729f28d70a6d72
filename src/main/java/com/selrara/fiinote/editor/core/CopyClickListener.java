/*
 * A click listener that opens the copy/paste menu for the stored editable, anchored on the command
 * bar's button4Text view rather than on the clicked view.
 */
package com.selrara.fiinote.editor.core;

import android.text.Editable;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;

final class CopyClickListener implements View.OnClickListener {
	final TextSelectionController owner;
	final Editable editable;

	CopyClickListener(TextSelectionController owner, Editable editable) {
		this.owner = owner;
		this.editable = editable;
	}

	@Override
	public final void onClick(View v) {
		// Requires the host to be a FiiNote, or the cast throws ClassCastException.
		TextSelectionController.showCopyPasteMenu(owner, ((FiiNote) owner.host).commandBar.button4Text, editable);
	}
}
