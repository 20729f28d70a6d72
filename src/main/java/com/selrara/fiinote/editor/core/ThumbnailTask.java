/*
 * Queued thumbnail job: kind selects handling, key identifies it, payload carries optional input.
 */
package com.selrara.fiinote.editor.core;

public abstract class ThumbnailTask {

	public int kind;
	public String key;
	public Object payload;

	public ThumbnailTask(int kind, String key) {
		this.kind = kind;
		this.key = key;
	}

	public abstract void execute();

}
