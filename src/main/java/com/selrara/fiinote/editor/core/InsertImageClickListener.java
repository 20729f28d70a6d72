package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.brush.model.ImageElement;

/** Picture-into-text button of a loaded image: moves the image into the text at the cursor. */
final class InsertImageClickListener implements View.OnClickListener {
	final ItemSelectionHandler owner;
	final ImageElement item;

	InsertImageClickListener(ItemSelectionHandler handler, ImageElement item) {
		this.owner = handler;
		this.item = item;
	}

	@Override
	public final void onClick(View view) {
		ItemSelectionHandler.insertImageText(owner, item);
	}
}
