package com.selrara.fiinote.editor.core;

import android.view.View;

/**
 * Copy and cut button of the selection popup: opens the edit menu (copy, cut, paste, duplicate,
 * share, save) under the button, for whatever is selected.
 */
final class ActionOneClickListener implements View.OnClickListener {
	final ItemSelectionHandler owner;

	ActionOneClickListener(ItemSelectionHandler handler) {
		this.owner = handler;
	}

	@Override
	public final void onClick(View view) {
		owner.noteHost.menuScroll.showEditMenu(view);
	}
}
