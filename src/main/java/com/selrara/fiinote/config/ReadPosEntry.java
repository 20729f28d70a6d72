/*
 * Holds one remembered reading position along with the file modification time it was taken at.
 */
package com.selrara.fiinote.config;

/** 阅读位置(pos) */
final class ReadPosEntry {
	/** 最后修改时间 */
	long modified;
	/** 相对开头位置 */
	int position;
	public ReadPosEntry(long _lastModified, int _pos) {
		update(_lastModified, _pos);
	}
	/**
	 * Returns true only when either field differs, so callers save only on a real change.
	 */
	public final boolean update(long lastModified, int index) {
		boolean chg = modified != lastModified || position != index;
		if (chg) {
			modified = lastModified;
			position = index;
			return true;
		}
		return false;
	}
}
