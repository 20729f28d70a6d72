package com.selrara.fiinote.editor.core;

import android.view.View;

/** Layers button of a multiple selection: opens the group menu, with tiling when photos are in it. */
final class ActionFlagClickListener implements View.OnClickListener {

	final ItemSelectionHandler owner;
	final boolean withPhotos;

	ActionFlagClickListener(ItemSelectionHandler handler, boolean withPhotos) {
		this.owner = handler;
		this.withPhotos = withPhotos;
	}

	@Override
	public final void onClick(View view) {
		ItemSelectionHandler.showGroupMenu(owner, view, false, withPhotos);
	}
}
