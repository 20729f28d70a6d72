package com.selrara.fiinote.commonviews;

/**
 * The action a LongPressTouchListener runs when its view is held.
 */
public interface LongPressCallback {
	void onLongPress();
}
