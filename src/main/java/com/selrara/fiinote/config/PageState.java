package com.selrara.fiinote.config;

import com.selrara.fiinote.brush.model.ElementLayer;

/** Where the editor stands in its note: the note, its section and the drawing layer shown. */
public final class PageState {
	public String noteName;
	public String category;
	public boolean rtl;
	public ElementLayer page;
	public int scrollX;
	public int backgroundColor;

	public PageState(String category, String noteName, ElementLayer page) {
		this.category = category;
		this.noteName = noteName;
		this.page = page;
	}

	public final int x() {
		return scrollX;
	}

	public final int getBackgroundColor() {
		return backgroundColor;
	}
}
