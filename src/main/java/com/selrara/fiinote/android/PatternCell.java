package com.selrara.fiinote.android;

/**
 * One cell of the lock pattern: its row (index) and its column (value), each 0 to 2.
 */
public final class PatternCell {
	public final int index;
	public final int value;

	public PatternCell(int index, int value) {
		this.index = index;
		this.value = value;
	}
}
