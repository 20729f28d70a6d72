/*
 * Holds a set of name strings persisted in <notes path><folder><fileName>.ep through
 * FileBackedSettings, with every access synchronized on the inherited lock. Changes made through
 * add, remove, setNames and removeMissing save at once, and only when they alter the set. The file
 * is a count followed by short-length strings, and an empty set encodes to null.
 */
package com.selrara.fiinote.config;

import android.content.Context;

import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

/* A persisted set of path strings */
public final class NameSetStore extends FileBackedSettings {
	/**
	 * Joined to each other and to the notes path with no separator added.
	 */
	private final String folder, fileName;

	private HashSet<String> names=new HashSet<String>();

	public NameSetStore(String folder, String fileName) {
		this.folder=folder;
		this.fileName=fileName;
	}

	private boolean save() {
		return saveFile(PathUtils.getNotesPath()+folder, PathUtils.getNotesPath()+folder+fileName+".ep", fileName);
	}

	// drops every entry whose file exists
	public final void removeMissing() {
		synchronized(lock) {
			boolean changed=false;

			for(Iterator<String> iter=names.iterator(); iter.hasNext();) {
				if(new File(iter.next()).exists()) {
					iter.remove();
					changed=true;
				}
			}

			if(changed)
				save();
		}
	}

	@Override
	protected final void decode(Context context, byte[] buffer) throws IOException {
		ByteArrayInputStream in=new ByteArrayInputStream(buffer);

		byte t4[]=new byte[8];

		synchronized(lock) {
			names.clear();

			int count=CommonUtils.readInt(in, t4);

			for(int i=0; i<count; ++i) {
				names.add(CommonUtils.readStringWithShortLength(in, t4));
			}

			// Runs inside the held lock, which Java allows because monitors are reentrant, so
			// decode can save a pruned set straight away.
			removeMissing();
		}
	}

	public final void setNames(HashSet<String> names) {
		synchronized(lock) {
			// Only a size change counts, so an equal-sized set with other members is not taken.
			// The passed set object itself becomes the stored set.
			if(this.names.size()!=names.size()) {
				this.names=names;
				save();
			}
		}
	}

	public final boolean load(Context context) {
		return load(context, new File(PathUtils.getNotesPath()+folder+fileName+".ep"));
	}

	public final boolean add(String name) {
		synchronized(lock) {
			// HashSet.add returns false for a duplicate, so nothing is saved then.
			if(names.add(name)) {
				save();
				return true;
			}
		}

		return false;
	}

	@Override
	protected final void resetDefaults(Context context) {
		synchronized(lock) {
			names.clear();
		}
	}

	public final boolean isEmpty() {
		synchronized(lock) {
			return names.isEmpty();
		}
	}

	public final boolean remove(String name) {
		synchronized(lock) {
			if(names.remove(name)) {
				save();
				return true;
			}
		}

		return false;
	}

	public final boolean contains(String name) {
		synchronized(lock) {
			return names.contains(name);
		}
	}

	@Override
	protected final byte[] encode() {
		byte[] t4=new byte[8];

		synchronized(lock) {
			// Nothing is encoded for an empty set.
			if(names.size()==0)
				return null;

			try {
				ByteArrayOutputStream baos=new ByteArrayOutputStream();

				CommonUtils.writeInt32(baos, names.size(), t4);

				for(String item:names) {
					CommonUtils.writeShortString(baos, item, t4);
				}

				return baos.toByteArray();
			} catch(Exception e) {}
		}

		return null;
	}
}
