/*
 * Mutable note record; its tags list starts empty rather than null.
 */
package com.selrara.fiinote.storage.notes;

import com.selrara.fiinote.config.NoteDocument;

import java.util.LinkedList;

public final class NoteEntry {
	
	public long modifiedTime;
	public String path;
	public String title;
	public NoteDocument attachment;
	public LinkedList<NameValue> tags = new LinkedList<NameValue>();
	
}
