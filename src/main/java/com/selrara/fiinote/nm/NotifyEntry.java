package com.selrara.fiinote.nm;

/**
 * Pairs an integer code with an enabled flag; both fields are mutable.
 */
public final  class NotifyEntry {
	public int code;
	public boolean  enabled;

	public NotifyEntry(int code, boolean  enabled) {
		this.code = code;
		this.enabled=enabled;
	}
}
