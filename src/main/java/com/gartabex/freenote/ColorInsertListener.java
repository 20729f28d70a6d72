/*
 * Runs after the colour picker's OK. It applies a foreground colour span over the start and end
 * fixed at construction, remembers the colour, records the edit for undo, and marks the note text
 * as changed.
 */
package com.gartabex.freenote;

import android.text.Editable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.store.TextHelper;

import yuku.ambilwarna.a;

/** Colours the chosen range of the text with the picked colour. */
final class ColorInsertListener implements a.OnAmbilWarnaListener {
	private final FreeNote activity;
	private final Editable content;
	private final int start, end;

	ColorInsertListener(FreeNote activity, Editable content, int start, int end) {
		this.activity = activity;
		this.content = content;
		this.start = start;
		this.end = end;
	}

	@Override
	public void onOk(a dialog, int color) {
		// Kept in the shared preferences, and dirtyFlag marks them as changed.
		Settings2.prefs.highlightColor = color;
		Settings2.dirtyFlag = true;
		// EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text typed at either edge of the
		// range.
		content.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The undo and redo buttons are refreshed only when recordEdit returns true.
		if (TextHelper.recordEdit(content, 3, end)) activity.updateUndoRedo();
		NoteStore.state.textDirty = true;
	}

	@Override
	public void onCancel(a dialog) {
	}
}
