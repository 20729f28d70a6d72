/*
 * Maps toolbar menu positions 0 to 5, in order, onto the editor menu handler's cut, copy, paste,
 * delete, select-all and select actions.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.editor.FiiNote;

final class ToolbarMenuCallback implements ListPopupCallback {
	final TextSelectionController owner;

	ToolbarMenuCallback(TextSelectionController owner) {
		this.owner = owner;
	}

	@Override
	public final void onDismissed() {
	}

	@Override
	public final boolean onItemClicked(final int position) {
		// Positions outside 0 to 5 throw IllegalArgumentException rather than being ignored.
		if (position < 0 || position > 5) {
			throw new IllegalArgumentException("position < 0 || position > TAG_SELECT");
		}
		if (position == 0) {
			((FiiNote) owner.host).editor.menuHandler.cut();
		} else if (position == 1) {
			((FiiNote) owner.host).editor.menuHandler.copy();
		} else if (position == 2) {
			((FiiNote) owner.host).editor.menuHandler.paste();
		} else if (position == 3) {
			((FiiNote) owner.host).editor.menuHandler.delete();
		} else if (position == 4) {
			((FiiNote) owner.host).editor.menuHandler.selectAll();
		} else if (position == 5) {
			((FiiNote) owner.host).editor.menuHandler.select();
		}
		return true;
	}
}
