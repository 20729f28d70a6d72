/*
 * Builds a widget's view of a page from the NoteDocument loaded for the note's entry, copying its
 * text, title, file path, font size and background into public fields. load returns null when the
 * note or its document is missing; fields it does not set keep their defaults, such as a white
 * background and a shown title.
 */
package com.selrara.fiinote.data;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.data.note.NoteFile;

/** What a widget shows of a page: its text and its paper. */
public final class PageInfo {
	public FiiSpannableStringBuilder text;
	public boolean hidden;
	public boolean showTitle = true;
	public String name;
	public String path;
	public String author;
	public int bgColor = 0xFFFFFFFF;
	public int lineMode;
	public int textSize;
	public String background;
	public int backgroundType;

	/** Reads the page's note; null when it cannot be read. */
	public static PageInfo load(NoteFile note, int cut, boolean simple) {
		if (note == null) return null;
		NoteDocument doc = NoteDocument.loadEntry(note.entry, cut, simple);
		if (doc == null) return null;
		PageInfo page = new PageInfo();
		page.text = doc.text;
		page.hidden = doc.encoded;
		page.name = doc.getTitle();
		page.path = doc.getNoteFilePath();
		page.textSize = doc.fontSize;
		page.bgColor = doc.getBackgroundColor();
		page.background = doc.getBackgroundPath();
		page.backgroundType = doc.getBackgroundType();
		return page;
	}

	public final int getBgColor() {
		return bgColor;
	}

	public final boolean isDark() {
		int c = bgColor;
		// Weighted luminance of the RGB bytes, ignoring alpha; for example 0xFF808080 gives
		// (128*299+128*587+128*114)/1000 = 128, which counts as light.
		return ((c >> 16 & 0xff) * 299 + (c >> 8 & 0xff) * 587 + (c & 0xff) * 114) / 1000 < 128;
	}

	public final String getBg() {
		return background;
	}

	public final int getBgType() {
		return backgroundType;
	}
}
