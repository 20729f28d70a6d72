package com.gartabex.freenote.store;

import android.content.Context;
import android.text.SpannableStringBuilder;

/**
 * Writes the editor's note: save takes a copy of the note and its text as the pending save and
 * writes it; clear drops a pending save that is no longer wanted, flush writes it. A state whose
 * text is not loaded (null) writes the note's record only.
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
		if (state.text != null) state.textDirty = false;
		flush();
	}

	public static void flush() {
		if (pendingNote == null) return;
		if (pendingText != null) NoteStore.saveText(pendingContext, pendingNote, pendingText);
		NoteStore.save(pendingNote);
		clear();
	}

	public static void clear() {
		pendingNote = null;
		pendingText = null;
		pendingContext = null;
	}
}
