/*
 * Click handler for a three-way choice on an image from an intent. Index 2 calls startIntentInsert
 * with the third flag false. Any other index stores setMaxBmpSpan(which == 1) and calls it with
 * true. The dialog is dismissed afterwards.
 */
package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;
import android.content.Intent;

import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.config.AppSettings;

/** Choice dialog listener for inserting the image from an intent */
final class IntentChoiceDialogListener implements DialogInterface.OnClickListener {
	
	final ItemSelectionHandler owner;
	
	final ImageElement element;
	
	final Intent intent;
	
	final boolean keepSize;
	
	final int position;
	
	final int requestCode;
	
	final String text;
	
	IntentChoiceDialogListener(ItemSelectionHandler handler,
			ImageElement imageElement,
			Intent data, boolean keepSizeParam, int positionParam,
			int requestCodeParam) {
		owner = handler;
		element = imageElement;
		intent = data;
		keepSize = keepSizeParam;
		position = positionParam;
		requestCode = requestCodeParam;
		// text is always null for this listener, so startIntentInsert never gets caption text from
		// it.
		text = null;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 2) {
			ItemSelectionHandler.startIntentInsert(owner, element, false, intent, keepSize, position,
					requestCode, text);
		} else {
			AppSettings.setMaxBmpSpan((which == 1));
			ItemSelectionHandler.startIntentInsert(owner, element, true, intent, keepSize, position,
					requestCode, text);
		}
		dialog.dismiss();
	}
}
