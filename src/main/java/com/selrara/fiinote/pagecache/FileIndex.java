/*
 * Holds one note's path with its matched text ranges; text is transient.
 */
package com.selrara.fiinote.pagecache;

public final class FileIndex {
	public String path;
	public transient String text;
	public TextRange[] ranges;
}
