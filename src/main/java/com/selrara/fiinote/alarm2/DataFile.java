/*
 * Loads and saves a binary container of FileEntry records: a version byte that must be 0, an
 * encrypted flag byte, an int version and an unsigned short count, then each entry. Loading fills
 * index as each entry maps its keys to its NoteMeta, so find returns results only on instances
 * built from a file. The array constructor leaves index empty.
 */
package com.selrara.fiinote.alarm2;

import com.selrara.fiinote.util.CommonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public final class DataFile {
	public FileEntry[] entries;
	public boolean encrypted;
	public int version;
	transient HashMap<String, NoteMeta> index = new HashMap<String, NoteMeta>();

	public DataFile(File source) throws Exception {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(source));
		byte[] buf = new byte[8];
		try {
			int ver = in.read();
			if (ver != 0) {
				throw new Exception();
			}
			this.encrypted = in.read() == 1;
			this.version = CommonUtils.readInt(in, buf);
			// A count of 0 leaves entries null, which primaryInfo and save both treat as empty.
			int size = CommonUtils.readUnsignedShort(in, buf);
			if (size > 0) {
				this.entries = new FileEntry[size];
				for (int i = 0; i < size; i++) {
					this.entries[i] = new FileEntry();
					this.entries[i].read(this, in, buf);
				}
			}
		} finally {
			// Close failures are swallowed so that any exception from reading still propagates.
			try {
				in.close();
			} catch (Exception ignored) {
			}
		}
	}

	public DataFile(FileEntry[] entries, boolean encrypted, int version) {
		this.entries = entries;
		this.encrypted = encrypted;
		this.version = version;
	}

	public final NoteMeta primaryInfo() {
		// Returns the first entry's info, or null when no entries were read.
		return this.entries == null ? null : this.entries[0].info;
	}

	public final NoteMeta find(String id) {
		return this.index.get(id);
	}

	public final void save(File dst) throws IOException {
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(dst));
		byte[] buf = new byte[8];
		try {

			out.write(0);
			out.write(this.encrypted ? 1 : 0);

			CommonUtils.writeInt32(out, this.version, buf);

			// Writes the same layout the file constructor reads, with a count of 0 for a null or
			// empty array.
			if (this.entries == null || this.entries.length == 0) {
				CommonUtils.writeUnsignedShort(out, 0, buf);
			} else {
				CommonUtils.writeUnsignedShort(out, this.entries.length, buf);

				FileEntry[] list = this.entries;
				int count = list.length;
				for (int i = 0; i < count; ++i) {
					FileEntry entry = list[i];
					entry.write(out, buf);
				}
			}
			out.flush();
		} finally {
			try {
				out.close();
			} catch (Exception ignored) {
			}
		}
	}
}
