/*
 * Tapped inside an editable TextView, this span replaces the text it covers with the stored
 * passage and marks the note text as changed.
 */
package com.gartabex.freenote.pencil;

import android.text.Editable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.store.NoteStore;

/** The one-line stand-in of a collapsed passage; tapping it puts the passage back. */
public class CollapseSpan extends ClickableSpan {
	public final CharSequence text;

	public CollapseSpan(CharSequence text) {
		this.text = text;
	}

	@Override
	public void onClick(View widget) {
		if (!(widget instanceof TextView) || !(((TextView) widget).getText() instanceof Editable)) return;
		Editable e = (Editable) ((TextView) widget).getText();
		int start = e.getSpanStart(this), end = e.getSpanEnd(this);
		// A start below zero means the span is no longer attached to this text, so the tap is
		// ignored.
		if (start < 0) return;
		e.removeSpan(this);
		e.delete(start, end);
		e.insert(start, text);
		NoteStore.state.textDirty = true;
	}
}
