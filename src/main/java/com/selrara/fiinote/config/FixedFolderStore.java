/*
 * Keeps an ordered set of fixed folder keys, persisted in fixfolder.dat under the notes path
 * through FileBackedSettings' load and save. The file is a zero header byte, a count, then that
 * many short-length strings. On decode, only keys that match a section now present in the notes
 * registry are kept, so keys for vanished sections drop out at load.
 */
package com.selrara.fiinote.config;

import android.content.Context;

import com.selrara.fiinote.alarm2.Item;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashSet;

public final class FixedFolderStore extends FileBackedSettings {
	public final static FixedFolderStore INSTANCE=new FixedFolderStore();

	/**
	 * LinkedHashSet keeps insertion order, and encode writes the keys in that order.
	 */
	public LinkedHashSet<String> folders=new LinkedHashSet<String>();

	@Override
	protected final void decode(Context context, byte[] buffer) throws IOException {
		folders.clear();

		byte t4[]=new byte[8];
		ByteArrayInputStream f=new ByteArrayInputStream(buffer);
		// A nonzero header byte throws, so the load fails.
		if(f.read()!=0)
			throw new IOException();

		int count=CommonUtils.readInt(f, t4);
		if(count==0)
			return;

		HashSet<String> flags=new HashSet<String>();

		// Builds the allowed keys in the same "##notes/$$$$"+section form the file stores, while
		// holding the registry lock.
		synchronized(NoteRegistry.lock) {
			for(Item ni:NoteRegistry.getNotesStore().tagMap.values()) {
				String stripped=NoteRegistry.sectionNameOf(ni.path);
				if(stripped!=null) {
					flags.add("##notes/$$$$"+stripped);
				}
			}
		}

		for(int i=0; i<count; ++i) {
			String entry=CommonUtils.readStringWithShortLength(f, t4);
			if(flags.contains(entry))
				folders.add(entry);
		}
	}

	public final void toggle(String folder) {
		if(folders.contains(folder)) {
			folders.remove(folder);
		} else {
			folders.add(folder);
		}

		// Every toggle rewrites the whole file.
		saveFile(PathUtils.getNotesPath(), PathUtils.getNotesPath()+"fixfolder.dat", "readfixfolder");
	}

	public final boolean load(Context context) {
		// On failure the set is emptied and false is returned.
		if(!load(context, new File(PathUtils.getNotesPath()+"fixfolder.dat"))) {
			resetDefaults(context);
			return false;
		}

		return true;
	}

	@Override
	protected final void resetDefaults(Context context) {
		folders.clear();
	}

	@Override
	protected final byte[] encode() {
		ByteArrayOutputStream f=new ByteArrayOutputStream(1024);
		f.write(0); // header byte, checked on read
		byte t4[]=new byte[8];

		try {
			CommonUtils.writeInt32(f, folders.size(), t4);

			for(String str:folders) {
				CommonUtils.writeShortString(f, str, t4);
			}
		} catch(Exception e) {}

		return f.toByteArray();
	}
}
