/*
 * Click handler for a three-way image choice. Index 2 starts the file insert with the third flag
 * false. Any other index first stores setMaxBmpSpan(which == 1) and starts it with the flag true.
 * The dialog is dismissed in both cases.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;

import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.config.AppSettings;

import java.io.File;

/** Choice dialog listener for inserting an image file */
final class ImageChoiceDialogListener implements DialogInterface.OnClickListener {
	
	final ItemSelectionHandler owner;
	
	final ImageElement element;
	
	final File file;
	
	final boolean keepSize;
	
	final int position;
	
	final int requestCode;
	
	final boolean asSpan;
	
	final String text;
	
	ImageChoiceDialogListener(ItemSelectionHandler handler,
			ImageElement imageElement, File imageFile,
			boolean keepSizeParam, int positionParam, int requestCodeParam, boolean asSpanParam, String textParam) {
		owner = handler;
		element = imageElement;
		file = imageFile;
		keepSize = keepSizeParam;
		position = positionParam;
		requestCode = requestCodeParam;
		asSpan = asSpanParam;
		text = textParam;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 2) {
			ItemSelectionHandler.startFileInsert(owner, element, false, file, keepSize, position, asSpan, text);
		} else {
			// Button constants such as BUTTON_POSITIVE are negative, so a button click also lands
			// here and stores false; only index 1 stores true.
			AppSettings.setMaxBmpSpan((which == 1));
			ItemSelectionHandler.startFileInsert(owner, element, true, file, keepSize, position, asSpan, text);
		}
		dialog.dismiss();
	}
}
