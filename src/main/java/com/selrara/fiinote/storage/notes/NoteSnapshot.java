/*
 * Mutable snapshot of one note's metadata. It is built either from a bare title or by copying
 * fields out of an alarm2 NoteEntry. The import shadows the NoteEntry class in this same package,
 * so the constructor takes the alarm2 type.
 */
package com.selrara.fiinote.storage.notes;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.util.StringList;

import java.util.HashMap;

public final class NoteSnapshot {
	
	public String title;
	public long id;
	public long created;
	public long modified;
	public long accessed;
	
	public boolean isNew;
	public boolean isFavorite;
	public boolean isArchived;
	public boolean isLocked;
	public boolean isShared;
	public boolean isHidden;
	public boolean isReadOnly;
	public boolean isPinned;

	public HashMap<String, String> properties = new HashMap<String, String>();
	public StringList owner;
	public String path;
	public String[] labels;
	public long revision;
	public long sequence;
	public int sortOrder;
	
	public NoteSnapshot(String name) {
		
		title = name;
		
	}
	
	/**
	 * Copies fields one by one from the entry, and the pairing does not follow the names: for
	 * example, isHidden comes from starred and sequence from date. Fields not assigned here, such
	 * as id, revision and properties, keep their defaults. The isNew argument is stored as given.
	 */
	public NoteSnapshot(NoteEntry note, boolean isNew) {
		
		this.title = note.fileName;
		this.created = note.syncTime;
		this.modified = note.modifiedTime;
		this.accessed = note.accessedTime;
		this.isShared = note.visible;
		this.path = note.folder;
		
		// The tag list is copied into a new StringList with an array of exactly count items, so
		// later changes to the entry's tags do not show up in owner. A null tag list leaves owner
		// null.
		StringList tags = note.tags;
		StringList copy;
		
		if(tags == null)
			copy = null;
		else {
			
			copy = new StringList();
			copy.count = tags.count;
			copy.items = new String[copy.count];
			
			if(tags.count > 0)
				System.arraycopy(tags.items, 0, copy.items, 0, tags.count);
			
		}
		
		this.owner = copy;
		this.isFavorite = note.hasMedia;
		this.isArchived = note.flagged;
		this.isHidden = note.starred;
		this.isReadOnly = note.rich;
		this.isPinned = note.hasTags;
		this.sortOrder = note.category;
		this.sequence = note.date;
		this.isNew = isNew;
		
	}
	// Members that the callers use under these names.
	public boolean actFlag1;
	public boolean actFlag16;
	public boolean actFlag2;
	public boolean actFlag4;
	public boolean actFlag8;
	public long canvasTime;
	public long createTime;
	public String folder;
	public long modifiedTime;
	public String[] nbList;
	public boolean removed;
	public long richTime;
	public boolean sameNbList;
	public int schedule;
	public String summary;
	public int version;
}
