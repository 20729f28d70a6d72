/*
 * List node holding one sampled touch position and its event time, reused through
 * GestureRecognizer's pool.
 */
package com.selrara.fiinote.editor.gesture;

import com.selrara.fiinote.util.ListNode;

final class TimedPoint extends ListNode {
	public float pointX;
    public float pointY;
    public long timeStamp;
	
	private TimedPoint() {
	}

	TimedPoint(byte ignored) {
	    this();
	}
}
