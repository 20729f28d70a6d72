package com.selrara.fiinote.editor.core;

import android.net.Uri;
import android.view.View;

import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.dlg.CaptureDialog;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;

/**
 * Crop button of a loaded image: a web page opens in the capture dialog, any other file in the
 * image editor, which writes the result back to the image at index.
 */
final class FileOpenClickListener implements View.OnClickListener {
	final ItemSelectionHandler owner;
	final File file;
	final int index;
	final String name;
	final ImageElement item;

	FileOpenClickListener(ItemSelectionHandler handler, File file, int index, String name, ImageElement item) {
		this.owner = handler;
		this.file = file;
		this.index = index;
		this.name = name;
		this.item = item;
	}

	@Override
	public final void onClick(View view) {
		if (CommonUtils.isHtmlFile(file.getName()))
			new CaptureDialog(owner.noteHost, Uri.fromFile(file).toString(), index, name, false).open();
		else
			owner.noteHost.editState.startFileTaskDefault(file, index, item.orientation, 44, name, false, false);
	}
}
