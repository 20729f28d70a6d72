package com.selrara.fiinote.editor.core;

import android.view.View;

/** Layers button of a selected group: opens the group menu, which offers to ungroup it. */
final class DeleteAllClickListener implements View.OnClickListener {

	final ItemSelectionHandler owner;

	DeleteAllClickListener(ItemSelectionHandler handler) {
		this.owner = handler;
	}

	@Override
	public final void onClick(View view) {
		ItemSelectionHandler.showGroupMenu(owner, view, true, false);
	}
}
