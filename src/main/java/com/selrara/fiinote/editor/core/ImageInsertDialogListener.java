/*
 * Click handler that forwards its stored image, replace flag, file, copy flag, position, span flag
 * and text to ItemSelectionHandler.startFileInsert. It does this whatever item or button was
 * chosen, since the which index is never read, so each click restarts the same insert with the
 * same arguments.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;

import com.selrara.fiinote.brush.model.ImageElement;

import java.io.File;

/** Dialog click listener that goes on with inserting the image file */
final class ImageInsertDialogListener implements DialogInterface.OnClickListener {
	
	final ItemSelectionHandler owner;
	
	final ImageElement element;
	
	final boolean replace;
	
	final File file;
	
	final boolean forceCopy;
	
	final int position;
	
	final int requestCode;
	
	final boolean asSpan;
	
	final String text;
	
	ImageInsertDialogListener(ItemSelectionHandler handler,
			ImageElement imageElement, boolean replaceParam, File imageFile,
			boolean forceCopyParam, int positionParam, int requestCodeParam, boolean asSpanParam, String textParam) {
		owner = handler;
		element = imageElement;
		replace = replaceParam;
		file = imageFile;
		forceCopy = forceCopyParam;
		position = positionParam;
		requestCode = requestCodeParam;
		asSpan = asSpanParam;
		text = textParam;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ItemSelectionHandler.startFileInsert(owner, element, replace, file, forceCopy, position, asSpan, text);
	}
}
