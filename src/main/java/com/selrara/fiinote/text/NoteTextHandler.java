/*
 * Declares formatting operations over a note's FiiSpannableStringBuilder: marking everything with
 * a flag, applying per paragraph with a NoteDocument or to the whole note, a boolean check and a
 * refresh.
 */
package com.selrara.fiinote.text;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;

public interface NoteTextHandler {

	void markAll(FiiSpannableStringBuilder note, boolean flag);

	void applyParagraph(FiiNote fiiNote, FiiSpannableStringBuilder note, NoteDocument document);

	void applyAll(FiiNote fiiNote, FiiSpannableStringBuilder note, boolean fast);

	boolean canApply(FiiNote fiiNote, FiiSpannableStringBuilder note);

	void refresh(FiiNote fiiNote, FiiSpannableStringBuilder note);
}
