/*
 * Handles the link menu. Tag 0 with a match selects the matched range and copies it. The
 * second-to-last item opens the overlay menu. Every other item shows a barcode dialog for the
 * controller's linkText.
 */
package com.selrara.fiinote.editor.core;

import android.text.Editable;
import android.text.Selection;
import android.view.View;

import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.dlg.BarcodeDialog;
import com.selrara.fiinote.editor.FiiNote;

final class LinkMenuCallback implements ListPopupCallback {
	final TextSelectionController owner;
	final MatchRange match;
	final Editable editable;
	final CharSequence[] items;
	final View anchor;

	LinkMenuCallback(TextSelectionController owner, MatchRange match, Editable editable, CharSequence[] items, View anchor) {
		this.owner = owner;
		this.match = match;
		this.editable = editable;
		this.items = items;
		this.anchor = anchor;
	}

	@Override
	public final void onDismissed() {
	}

	@Override
	public final boolean onItemClicked(int tag) {
		if (match != null && tag == 0) {
			// Exceptions from selecting or copying are swallowed, so an out-of-range match just
			// skips the copy.
			try {
				Selection.setSelection(editable, match.start, match.end);
				owner.host.getEditorView().menuHandler.copy();
			} catch (Exception e) {
			}
		} else if (tag == items.length - 2) {
			// When match is null, tag 0 is not treated as copy and falls through to these position
			// checks.
			TextSelectionController.showOverlayMenu(owner, anchor);
		} else {
			new BarcodeDialog((FiiNote) owner.host, owner.linkText).show();
		}
		return true;
	}
}
