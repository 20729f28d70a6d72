/*
 * A click listener that selects the stored match range, then chooses an action. It opens the link
 * menu when linkText is set, the hyperlink menu when the stored range is non-empty, and otherwise
 * hides the selection bar. Both menus are anchored on the command bar's mainText view.
 */
package com.selrara.fiinote.editor.core;

import android.text.Editable;
import android.text.Selection;
import android.view.View;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.editor.FiiNote;

final class SpanClickListener implements View.OnClickListener {
	final TextSelectionController owner;
	final Editable editable;
	final MatchRange match;
	final int start;
	final int end;
	final FiiEditText editText;

	SpanClickListener(TextSelectionController owner, Editable editable, MatchRange match, int start, int end, FiiEditText editText) {
		this.owner = owner;
		this.editable = editable;
		this.match = match;
		this.start = start;
		this.end = end;
		this.editText = editText;
	}

	@Override
	public final void onClick(View v) {
		// A failed selection, such as an out-of-range or null match, is ignored so the menu choice
		// still runs.
		try {
			Selection.setSelection(editable, match.start, match.end);
		} catch (Exception e) {
		}
		if (owner.linkText != null) {
			TextSelectionController.showLinkMenu(owner, ((FiiNote) owner.host).commandBar.mainText, match, editable);
		} else if (start != end) {
			TextSelectionController.showHyperlinkMenu(owner, ((FiiNote) owner.host).commandBar.mainText, editText, editable, start, end);
		} else {
			((FiiNote) owner.host).selectionBar.hide();
		}
	}
}
