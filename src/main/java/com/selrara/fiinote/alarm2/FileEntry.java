/*
 * Holds one NoteMeta and the keys that point to it, and stores it as a 0 version byte, an int key
 * count, the keys, the dirName, an int length and the note bytes.
 */
package com.selrara.fiinote.alarm2;

import com.selrara.fiinote.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileEntry {
	NoteMeta info;
	String[] keys;

	FileEntry() {
	}

	public FileEntry(NoteMeta info, String[] keys) {
		this.info = info;
		this.keys = keys;
	}

	public final void read(DataFile file, InputStream in, byte[] buf) throws Exception {
		int ver = in.read();
		if (ver != 0) {
			throw new Exception();
		}

		int keyLen = CommonUtils.readInt(in, buf);
		// Both lengths are checked against available() before allocating, so a bad size fails
		// before a large array is created.
		if (keyLen < 0 || keyLen > in.available()) {
			throw new Exception();
		}
		this.keys = new String[keyLen];

		for (int i = 0; i < keys.length; i++) {
			this.keys[i] = CommonUtils.readShortString(in);
		}
		String dirName = CommonUtils.readShortString(in);

		int size = CommonUtils.readInt(in, buf);
		if (size < 0 || size > in.available()) {
			throw new Exception();
		}
		byte[] data = new byte[size];
		// A single read must return the whole block; a short read throws.
		if (data.length != in.read(data)) {
			throw new Exception();
		}

		this.info = new NoteMeta(dirName, data);
		this.info.autoWrap = false;
		// Each key is registered in the owning file's index; a key repeated across entries ends up
		// pointing to the last entry read.
		for (int i = 0; i < keys.length; i++) {
			file.index.put(keys[i], this.info);
		}
	}

	public final void write(OutputStream out, byte[] buf) throws IOException {
		out.write(0); // ver

		CommonUtils.writeInt32(out, this.keys.length, buf);
		for (String key : this.keys) {
			CommonUtils.writeByteString(out, key);
		}
		CommonUtils.writeByteString(out, this.info.dirName);
		byte[] noteData = this.info.toBytes();
		CommonUtils.writeInt32(out, noteData.length, buf);
		out.write(noteData);
	}
}
