package com.gartabex.freenote.store;

import android.content.Context;
import android.text.SpannableStringBuilder;

/**
 * Writes the editor's note: save takes a copy of the note and its text as the pending save and
 * writes it; clear drops a pending save that is no longer wanted, flush writes it.
 */
public class NoteSaver {
	private static Note pendingNote;
	private static SpannableStringBuilder pendingText;
	private static Context pendingContext;

	public static void save(Context context) {
		save(context, NoteStore.state);
	}

	public static void save(Context context, NoteState state) {
		if (state.note == null) return;
		pendingContext = context.getApplicationContext();
		pendingNote = state.note;
		pendingText = state.text == null ? null : new SpannableStringBuilder(state.text);
		state.textDirty = false;
		flush();
	}

	public static void flush() {
		if (pendingNote == null) return;
		NoteStore.saveText(pendingContext, pendingNote, pendingText);
		NoteStore.save(pendingNote);
		clear();
	}

	public static void clear() {
		pendingNote = null;
		pendingText = null;
		pendingContext = null;
	}
}
