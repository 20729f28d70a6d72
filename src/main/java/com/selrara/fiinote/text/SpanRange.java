/*
 * List node holding a style and its offsets; setAlignmentAt creates ones whose end is 0.
 */
package com.selrara.fiinote.text;

import com.selrara.fiinote.util.ListNode;

public final class SpanRange extends ListNode{
	public SerializableStyle span;
	public int start, end;
	public SpanRange(SerializableStyle span, int start, int end){
		this.span = span;
		this.start = start;
		this.end = end;
	}
}
