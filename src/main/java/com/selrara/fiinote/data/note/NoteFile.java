package com.selrara.fiinote.data.note;

import com.selrara.fiinote.alarm2.NoteEntry;

/**
 * A page as the widget service sees it: its id (the page's file name) and its folder, which is
 * also its masterId (the category whose lock hides it).
 */
public final class NoteFile {
	public String id;
	public String fileName;
	public String folder;
	public String masterId;
	public int pageNumber;
	public long syncTime;
	public final NoteEntry entry;

	public NoteFile(NoteEntry entry) {
		this.entry = entry;
		this.id = this.fileName = entry.fileName;
		this.folder = entry.folder;
		this.masterId = entry.folder;
		this.pageNumber = entry.version;
		this.syncTime = entry.syncTime;
	}

	public static String randomId() {
		return NoteEntry.randomId();
	}

	public final String getTitle(boolean nameByDate) {
		return entry.displayName(nameByDate);
	}
}
