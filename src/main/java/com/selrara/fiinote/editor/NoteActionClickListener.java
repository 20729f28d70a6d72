package com.selrara.fiinote.editor;

import android.view.View;

/**
 * The paste button over the text: pastes the clipboard and closes the button.
 */
final class NoteActionClickListener implements View.OnClickListener {
	final FiiNoteBase host;

	NoteActionClickListener(FiiNoteBase host) {
		this.host = host;
	}

	@Override
	public final void onClick(View view) {
		host.setTextStyle(false, 0, true);
		host.clipboardHelper.pasteFromClipboard();
	}
}
