/*
 * A click listener that switches the editor's menu handler into selection mode, then shows the
 * selection menu for the stored edit text, in that order.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.editor.FiiNote;

final class EditTextClickListener implements View.OnClickListener {
	final TextSelectionController owner;
	final FiiEditText editText;

	EditTextClickListener(TextSelectionController owner, FiiEditText editText) {
		this.owner = owner;
		this.editText = editText;
	}

	@Override
	public final void onClick(View v) {
		((FiiNote) owner.host).editor.menuHandler.startSelection();
		owner.showSelectionMenu(editText);
	}
}
