/*
 * Replays each edit of the visible page text into the note's full text, offset by pageStart.
 */
package com.selrara.fiinote.config;

import android.text.Editable;

import com.selrara.fiinote.android.TextWatcherProxy;

final class TextSyncWatcher extends TextWatcherProxy {
	/**
	 * Here count holds the replaced length and after holds the inserted length.
	 */
	private int start, count, after;

	final NoteDocument note;

	public TextSyncWatcher(NoteDocument note) {
		super(null, null, 0);
		this.note=note;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(note.visibleText!=note.text) {
			// For example, two chars typed over one at position 3 with pageStart 100 replace
			// 103..104 with visible 3..5.
			note.text.replace(start+note.pageStart, start+note.pageStart+count, note.visibleText, start, start+after);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.start=start;
		this.count=before;
		this.after=count;
	}
}
