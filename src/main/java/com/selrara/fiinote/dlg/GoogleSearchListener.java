/*
 * Barcode dialog button that hands the whole text to AttachmentHelper.openUrlOrPath and leaves the
 * dialog open. WikiSearchListener, by contrast, uses only the first line.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNoteBase;

final class GoogleSearchListener implements View.OnClickListener {
	final BarcodeDialog owner;
	final FiiNoteBase activity;
	final String text;

	GoogleSearchListener(BarcodeDialog aThis, FiiNoteBase activity, String text) {
		owner = aThis;
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onClick(View v) {
		AttachmentHelper.openUrlOrPath(activity, text);
	}
}
