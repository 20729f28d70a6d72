/*
 * Mutable snapshot of one page's display and layout settings. It is built either from a bare title
 * or by copying from an alarm2 NoteMeta. The fields under the trailing member comment are not set
 * by either constructor.
 */
package com.selrara.fiinote.storage.notes;

import com.selrara.fiinote.alarm2.NoteMeta;

public final class PageSnapshot {
	
	public String title;
	public long modified;
	public long revision;
	public String summary;
	
	public boolean isFolder;
	public boolean isLocked;
	public boolean isFavorite;
	public boolean isArchived;
	public boolean isShared;
	public String path;
	public String background;
	public String template;
	
	public int sortOrder;
	public int pageCount;
	public int wordCount;
	public int level;
	public int colorIndex;
	public int zoom;
	public int fontSize;
	public int lineSpacing;
	public int marginLeft;
	public int marginTop;
	public int marginRight;
	public int marginBottom;
	public int indent;
	public int scrollPos;
	public int cursorPos;
	
	/**
	 * Sets only the title. Every other field keeps its Java default of 0, false or null.
	 */
	public PageSnapshot(String name) {
		
		title = name;
		
	}
	
	/**
	 * Copies twenty-five fields from the meta object, and the pairing does not follow the names.
	 * For example, path takes note.title, title takes note.dirName, zoom takes note.scrollPos and
	 * scrollPos takes note.lineMode, so go by each assignment when changing one. The fields
	 * modified and revision differ in that only modified is set; revision, isFolder and the fields
	 * under the trailing member comment stay at their defaults.
	 */
	public PageSnapshot(NoteMeta note) {
		
		this.title = note.dirName;
		this.modified = note.updateTime;
		this.path = note.title;
		this.isLocked = note.autoWrap;
		this.isShared= note.bookmarked;
		this.level = note.bgColor;
		this.summary = note.author;
		this.pageCount = note.sortOrder;
		this.wordCount = note.textSize;
		this.colorIndex = note.encryption;
		this.isFavorite  = note.sticky;
		this.isArchived = note.protectedFlag;
		this.sortOrder = note.level;
		this.template = note.password;
		this.fontSize = note.viewMode;
		this.lineSpacing = note.zoomPercent;
		this.background = note.fontName;
		this.marginLeft = note.indent;
		this.marginTop = note.spacing;
		this.marginRight = note.alignment;
		this.marginBottom = note.listAlign;
		this.indent = note.colorMode;
		this.zoom = note.scrollPos;
		this.scrollPos = note.lineMode;
		this.cursorPos = note.layoutMode;
		
	}
	// Members that the callers use under these names.
	public int gridMode;
	public String headerText;
	public boolean hidden;
	public byte indentLevel;
	public boolean isDirectory;
	public boolean isPinned;
	public int lineMode;
	public int lineType;
	public boolean locked;
	public int marginMode;
	public String noteKey;
	public int orientation;
	public int pageHeight;
	public int pageIndex;
	public int pageSize;
	public int penWidth;
	public boolean readOnly;
	public boolean shared;
	public String tagList;
	public int zoomPercent;
}
