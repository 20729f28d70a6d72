package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;

/** The "tap to add image" message of an empty slot: picks a picture from the gallery for it. */
final class ImageSlotClickListener implements View.OnClickListener {

	final ItemSelectionHandler owner;
	final ImageElement item;

	ImageSlotClickListener(ItemSelectionHandler handler, ImageElement item) {
		this.owner = handler;
		this.item = item;
	}

	@Override
	public final void onClick(View view) {
		int index = AppSettings.currentNote.indexOfImage(item);
		if (index != -1)
			AttachmentHelper.showOptionDialog(owner.noteHost, FiiNote.PICK_REQUEST_START + index, false, false);
	}
}
