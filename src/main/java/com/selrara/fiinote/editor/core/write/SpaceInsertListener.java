/*
 * On long press, inserts a single space through the editor's menu handler, passing false and true
 * as the two insertText flags.
 */
package com.selrara.fiinote.editor.core.write;

import com.selrara.fiinote.commonviews.LongPressCallback;

final class SpaceInsertListener implements LongPressCallback {
	final HandwritingPad owner;

	SpaceInsertListener(HandwritingPad pad) {
		owner = pad;
	}

	@Override
	public final void onLongPress() {
		owner.editor.menuHandler.insertText(" ", false, true);
	}
}
