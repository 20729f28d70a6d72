/*
 * Holds a mutable start, end, length and enabled flag; copy and clone both return a new instance
 * with the same four values.
 */
package com.selrara.fiinote.commonviews;

public final class LayoutSpec
{
	public int start, end, length;
	public boolean enabled = true;

	public LayoutSpec() {
	}
	
	public LayoutSpec(int start, int end, int length, boolean enabled) {
		this.start = start;
		this.end = end;
		this.length = length;
		this.enabled = enabled;
	}
	
	final public LayoutSpec copy() {
		return new LayoutSpec(start, end, length, enabled);
	}
	
	/**
	 * True only for a disabled spec with nonzero length, so length 5 with enabled true gives
	 * false.
	 */
	final public boolean hasLength() {
		return length != 0 && !enabled;
	}
	
	@Override
	public final Object clone() {
		return copy();
	}
}
