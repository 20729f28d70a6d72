package com.selrara.fiinote.storage.notes;

import com.selrara.fiinote.alarm2.NoteMeta;

/**
 * Copy of a page's state; each field is filled from the meta field assigned to it below, whatever
 * the names suggest.
 */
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
	
	public PageSnapshot(String name) {
		
		title = name;
		
	}
	
	/**
	 * Every value is taken as is at construction; later changes to the meta object are not seen
	 * here.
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
	// @@MARKERS
	public static final class TG_gridMode {}
	public TG_gridMode gridMode;
	public static final class TG_headerText {}
	public TG_headerText headerText;
	public static final class TG_hidden {}
	public TG_hidden hidden;
	public static final class TG_indentLevel {}
	public TG_indentLevel indentLevel;
	public static final class TG_isDirectory {}
	public TG_isDirectory isDirectory;
	public static final class TG_isPinned {}
	public TG_isPinned isPinned;
	public static final class TG_lineMode {}
	public TG_lineMode lineMode;
	public static final class TG_lineType {}
	public TG_lineType lineType;
	public static final class TG_locked {}
	public TG_locked locked;
	public static final class TG_marginMode {}
	public TG_marginMode marginMode;
	public static final class TG_noteKey {}
	public TG_noteKey noteKey;
	public static final class TG_orientation {}
	public TG_orientation orientation;
	public static final class TG_pageHeight {}
	public TG_pageHeight pageHeight;
	public static final class TG_pageIndex {}
	public TG_pageIndex pageIndex;
	public static final class TG_pageSize {}
	public TG_pageSize pageSize;
	public static final class TG_penWidth {}
	public TG_penWidth penWidth;
	public static final class TG_readOnly {}
	public TG_readOnly readOnly;
	public static final class TG_shared {}
	public TG_shared shared;
	public static final class TG_tagList {}
	public TG_tagList tagList;
	public static final class TG_zoomPercent {}
	public TG_zoomPercent zoomPercent;
	// @@END
}
