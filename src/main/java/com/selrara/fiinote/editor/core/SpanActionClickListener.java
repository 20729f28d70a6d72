/*
 * A click listener anchored on the command bar's cancelText view. With a linkText it opens the
 * link menu for the stored match; otherwise it opens the hyperlink menu for the stored edit text
 * and range.
 */
package com.selrara.fiinote.editor.core;

import android.text.Editable;
import android.view.View;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.editor.FiiNote;

final class SpanActionClickListener implements View.OnClickListener {
	final TextSelectionController owner;
	final MatchRange match;
	final Editable editable;
	final FiiEditText editText;
	final int start;
	final int end;

	SpanActionClickListener(TextSelectionController owner, MatchRange match, Editable editable, FiiEditText editText, int start, int end) {
		this.owner = owner;
		this.match = match;
		this.editable = editable;
		this.editText = editText;
		this.start = start;
		this.end = end;
	}

	@Override
	public final void onClick(View v) {
		// linkText is set, for example, by SelectionSearchClickListener from a plain-text
		// selection.
		if (owner.linkText != null) {
			TextSelectionController.showLinkMenu(owner, ((FiiNote) owner.host).commandBar.cancelText, match, editable);
		} else {
			TextSelectionController.showHyperlinkMenu(owner, ((FiiNote) owner.host).commandBar.cancelText, editText, editable, start, end);
		}
	}
}
