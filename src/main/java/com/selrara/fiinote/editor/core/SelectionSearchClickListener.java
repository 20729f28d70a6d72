/*
 * A click listener that takes the current selection as the controller's linkText when it is plain
 * text, then shows the selection menu.
 */
package com.selrara.fiinote.editor.core;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;

import com.selrara.fiinote.android.FiiEditText;
import com.gartabex.freenote.R;

final class SelectionSearchClickListener implements View.OnClickListener {
	final TextSelectionController owner;
	final Editable editable;
	final FiiEditText editText;

	SelectionSearchClickListener(TextSelectionController owner, Editable editable, FiiEditText editText) {
		this.owner = owner;
		this.editable = editable;
		this.editText = editText;
	}

	@Override
	public final void onClick(View v) {
		// With nothing selected a prompt toast appears, but the menu is still shown below.
		if (owner.host.getEditorView().menuHandler.hasNoSelection()) {
			owner.host.showToast(R.string.prompt_select_all_text, 1);
		}
		int start = Selection.getSelectionStart(editable);
		int end = Selection.getSelectionEnd(editable);
		// The selection can be backwards, so the ends are swapped to give start <= end.
		if (start > end) {
			int t = start;
			start = end;
			end = t;
		}
		// Only plain text without embedded objects is taken over.
		if (start < end && start >= 0 && end <= editable.length()
				&& TextUtils.indexOf(editable, '\ufffc', start, end) == -1) {
			// Surrounding whitespace is trimmed, so a selection of only whitespace leaves linkText
			// unchanged.
			String selectedText = TextUtils.substring(editable, start, end).trim();
			if (selectedText.length() > 0) {
				owner.linkText = selectedText;
			}
		}
		owner.showSelectionMenu(editText);
	}
}
