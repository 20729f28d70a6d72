/*
 * Shifts each touch event by the overlay's left and top offsets, then hands it to the editor's
 * dispatchTouchEvent and returns that result.
 */
package com.selrara.fiinote.editor.core.write;

import android.view.MotionEvent;
import android.view.View;

final class TouchForwarder implements View.OnTouchListener {
	final HandwritingPad owner;

	TouchForwarder(HandwritingPad pad) {
		owner = pad;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent ev) {
		ev.offsetLocation(owner.overlay.getLeft(), owner.overlay.getTop());
		return owner.editor.dispatchTouchEvent(ev);
	}
}
