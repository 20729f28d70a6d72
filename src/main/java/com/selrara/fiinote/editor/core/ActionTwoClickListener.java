package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.brush.model.ImageElement;

/** Layers button of an empty image slot: opens the photo menu, whose camera and gallery fill it. */
final class ActionTwoClickListener implements View.OnClickListener {

	final ItemSelectionHandler owner;
	final ImageElement item;
	final int index;

	ActionTwoClickListener(ItemSelectionHandler handler, ImageElement item, int index) {
		this.owner = handler;
		this.item = item;
		this.index = index;
	}

	@Override
	public final void onClick(View view) {
		ItemSelectionHandler.showPhotoMenu(owner, view, null, item, index);
	}
}
