package com.gartabex.freenote.store;

import android.text.SpannableStringBuilder;

/** The note open in the editor and its text as last loaded or saved. */
public class NoteState {
	public Note note;
	public SpannableStringBuilder text;
	public boolean textDirty;
}
