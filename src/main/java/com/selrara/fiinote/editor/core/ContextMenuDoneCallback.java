/*
 * A completion hook that reopens the hyperlink menu using the anchor, edit text, editable and
 * range stored in a ContextMenuCallback.
 */
package com.selrara.fiinote.editor.core;

final class ContextMenuDoneCallback implements OnCompleteCallback {
	final ContextMenuCallback callback;

	ContextMenuDoneCallback(ContextMenuCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onComplete() {
		TextSelectionController.showHyperlinkMenu(callback.owner, callback.anchor, callback.editText, callback.editable, callback.start, callback.end);
	}
}
