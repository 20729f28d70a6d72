/*
 * Click handler that calls ItemSelectionHandler.startIntentInsert with its stored image, flags,
 * intent, position and request code. It does this whichever item or button was pressed, and it
 * leaves the dialog open.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;
import android.content.Intent;

import com.selrara.fiinote.brush.model.ImageElement;

/** Dialog click listener that goes on with inserting the image from an intent */
final class IntentDialogListener implements DialogInterface.OnClickListener {
	
	final ItemSelectionHandler owner;
	
	final ImageElement element;
	
	final boolean keepSize;
	
	final Intent intent;
	
	final boolean inline;
	
	final int position;
	
	final int requestCode;
	
	final String text;
	
	IntentDialogListener(ItemSelectionHandler handler,
			ImageElement imageElement, boolean keepSizeParam,
			Intent data, boolean inlineParam, int positionParam,
			int requestCodeParam) {
		owner = handler;
		element = imageElement;
		keepSize = keepSizeParam;
		intent = data;
		inline = inlineParam;
		position = positionParam;
		requestCode = requestCodeParam;
		// No constructor argument sets text, so every call passes null.
		text = null;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ItemSelectionHandler.startIntentInsert(owner, element, keepSize, intent, inline,
				position, requestCode, text);
	}
}
