/*
 * Barcode dialog button that opens a link through AttachmentHelper.openLink using only the first
 * line of the text, leaving the dialog open.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNoteBase;

final class WikiSearchListener implements View.OnClickListener {
	final BarcodeDialog owner;
	final String text;
	final FiiNoteBase activity;

	WikiSearchListener(BarcodeDialog aThis, String text,
			FiiNoteBase activity) {
		owner = aThis;
		this.text = text;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int index = text.indexOf('\n');
		String id;

		// Text without a newline is used whole and untrimmed. Otherwise the first line is trimmed,
		// so "Paris \nFrance" gives "Paris".
		if (index == -1)
			id = text;
		else
			id = text.substring(0, index).trim();
		AttachmentHelper.openLink(activity, id);
	}
}
