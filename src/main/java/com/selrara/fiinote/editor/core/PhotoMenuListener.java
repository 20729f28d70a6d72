package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;

import java.io.File;

/**
 * Items of the photo menu: with an image file they are preview and the two tile choices, without
 * one the two tile choices, camera and gallery, which fill the empty slot at index.
 */
final class PhotoMenuListener implements ListPopupCallback {

	final ItemSelectionHandler owner;
	final File file;
	final int index;
	final ImageElement item;

	PhotoMenuListener(ItemSelectionHandler handler, File file, int index, ImageElement item) {
		this.owner = handler;
		this.file = file;
		this.index = index;
		this.item = item;
	}

	@Override
	public final boolean onItemClicked(int pos) {
		// Without a file there is no preview, so the positions shift by one.
		int action = file != null && file.exists() ? pos : pos + 1;
		if (action == 0) {
			owner.noteHost.videoPlayer.openImage(item, true);
		} else if (action == 1) {
			ItemSelectionHandler.showTileDialog(owner, true, true, false);
		} else if (action == 2) {
			ItemSelectionHandler.showTileDialog(owner, false, true, false);
		} else if (action == 3) {
			owner.noteHost.editState.takePhoto(FiiNote.CAPTURE_REQUEST_START + index);
		} else if (action == 4) {
			AttachmentHelper.showOptionDialog(owner.noteHost, FiiNote.PICK_REQUEST_START + index, false, false);
		}
		return true;
	}

	@Override
	public final void onDismissed() {
	}
}
