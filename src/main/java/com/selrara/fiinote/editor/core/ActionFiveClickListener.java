package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.brush.model.ImageElement;

import java.io.File;

/** Layers button of a loaded image: opens the photo menu with preview and tiling. */
final class ActionFiveClickListener implements View.OnClickListener {

	final ItemSelectionHandler owner;
	final File file;
	final ImageElement item;
	final int index;

	ActionFiveClickListener(ItemSelectionHandler handler, File file, ImageElement item, int index) {
		this.owner = handler;
		this.file = file;
		this.item = item;
		this.index = index;
	}

	@Override
	public final void onClick(View view) {
		ItemSelectionHandler.showPhotoMenu(owner, view, file, item, index);
	}
}
