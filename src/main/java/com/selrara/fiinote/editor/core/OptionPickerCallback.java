/*
 * A popup callback for choosing the default OCR language. A pick stores the language. Dismissal
 * unselects the anchor and then notifies the listener.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.config.AppSettings;

final class OptionPickerCallback implements ListPopupCallback {
	final TextSelectionController owner;
	final String[] items;
	final View anchor;
	final OnCompleteCallback listener;

	OptionPickerCallback(TextSelectionController owner, String[] items, View anchor, OnCompleteCallback listener) {
		this.owner = owner;
		this.items = items;
		this.anchor = anchor;
		this.listener = listener;
	}

	@Override
	public final void onDismissed() {
		anchor.setSelected(false);
		listener.onComplete();
	}

	@Override
	public final boolean onItemClicked(int pos) {
		// Position 0 stores null, which makes ContextMenuCallback fall back to the supported
		// locale; other positions store items[pos].
		AppSettings.setDefOcrLang(pos == 0 ? null : items[pos]);
		return true;
	}
}
