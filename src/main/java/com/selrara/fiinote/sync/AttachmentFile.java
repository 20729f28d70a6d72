package com.selrara.fiinote.sync;

import java.io.File;

/**
 * One attachment of a note on its way to the server: its name in the note, the file, the MD5 of
 * its content and its size in bytes.
 */
public final class AttachmentFile {
	public final String name;
	public final File file;
	public final String hash;
	public final long size;

	public AttachmentFile(String name, File file, String hash, long size) {
		this.name = name;
		this.file = file;
		this.hash = hash;
		this.size = size;
	}
}
