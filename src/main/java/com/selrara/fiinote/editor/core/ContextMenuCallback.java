/*
 * Handles clicks in a popup of actions over a fixed text range. Position 0 opens the overlay menu.
 * Position 1 opens the span at the range. Position 2 hides the command bar and starts span
 * processing with an OCR language. Any other position opens a language menu, and when that menu
 * completes, the hyperlink menu reopens.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.text.Editable;
import android.view.View;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

final class ContextMenuCallback implements ListPopupCallback {
	final TextSelectionController owner;
	final View anchor;
	final Editable editable;
	final int start;
	final int end;
	final FiiEditText editText;

	ContextMenuCallback(TextSelectionController owner, View anchor, Editable editable, int start, int end, FiiEditText editText) {
		this.owner = owner;
		this.anchor = anchor;
		this.editable = editable;
		this.start = start;
		this.end = end;
		this.editText = editText;
	}

	@Override
	public final void onDismissed() {
		// Clears the anchor's selected state whenever the popup closes, whichever item was picked.
		anchor.setSelected(false);
	}

	@Override
	public final boolean onItemClicked(int pos) {
		if (pos == 0) {
			// The overlay menu is shown only when the host is a FiiNote, so otherwise position 0
			// does nothing.
			if (owner.host instanceof FiiNote) {
				TextSelectionController.showOverlayMenu(owner, anchor);
			}
		} else if (pos == 1) {
			TextSelectionController.openSpanAt(owner, editable, start, end);
		} else if (pos == 2) {
			((FiiNote) owner.host).commandBar.hide();
			((FiiNote) owner.host).commandBar.dismissMode(13);
			// Uses the stored default OCR language, or
			// TextSelectionController.getSupportedLocale() when no default is set.
			owner.host.getEditorView().writeSession.processSpansAsync(editText, start, end,
			AppSettings.getInstance((Context) null).defOcrLang == null ? TextSelectionController.getSupportedLocale() : AppSettings.getInstance((Context) null).defOcrLang);
		} else {
			// The completion callback keeps a reference to this object, so the hyperlink menu
			// reopens over the same anchor, edit text and range.
			owner.showLanguageMenu(anchor, new ContextMenuDoneCallback(this));
		}
		return true;
	}
}
