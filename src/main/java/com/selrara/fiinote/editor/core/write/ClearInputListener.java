/*
 * On long press, deletes one character through the editor's menu handler with undo merging
 * switched on around the call, then shows a restore tip with the pending content read afterwards.
 */
package com.selrara.fiinote.editor.core.write;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.commonviews.LongPressCallback;

final class ClearInputListener implements LongPressCallback {
	final HandwritingPad owner;

	ClearInputListener(HandwritingPad pad) {
		owner = pad;
	}

	@Override
	public final void onLongPress() {
		// Cleared first, so the content read afterwards can only have been set during this
		// deletion.
		owner.fiiNote.pendingContent().content = null;
		owner.fiiNote.undoManager.merging = true;
		owner.editor.menuHandler.deleteChars(1);
		owner.fiiNote.undoManager.merging = false;
		CharSequence left = owner.fiiNote.pendingContent().content;
		owner.editor.showRestoreTip(left instanceof FiiSpannableStringBuilder ? (FiiSpannableStringBuilder) left : null, true);
	}
}
