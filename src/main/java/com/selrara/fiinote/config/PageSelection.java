package com.selrara.fiinote.config;

import com.selrara.fiinote.brush.model.Element;

/**
 * The element a series of strokes starts from, which shape recognition and the line handles work
 * on, and its place in the page's layer, counted from 1 (0 while it is not on the page).
 */
public final class PageSelection {
	public Element element;
	public int index;

	public final void setElement(Element e) {
		element = e;
	}

	/** Finds the element's place again after the layer changed. */
	public final void update(NoteDocument doc) {
		index = element == null ? 0 : doc.document.indexOf(element) + 1;
	}
}
