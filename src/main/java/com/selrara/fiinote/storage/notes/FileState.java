/*
 * Plain holder for one file's name, modification time, directory flag and size.
 */
package com.selrara.fiinote.storage.notes;

public final class FileState {
	
	public String name;
	public long modified;
	public boolean isDirectory;
	public long size;
	
}
