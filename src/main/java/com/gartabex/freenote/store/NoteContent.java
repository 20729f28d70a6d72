package com.gartabex.freenote.store;

/** A note with its body as read from the store. */
public class NoteContent {
	public Note note;
	public CharSequence body;
}
