package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;

import com.selrara.fiinote.config.AppSettings;

import java.util.LinkedList;

/** Choice dialog listener for inserting a list of picked files */
final class ChoiceDialogListener implements DialogInterface.OnClickListener {
	
	final ItemSelectionHandler owner;
	
	final LinkedList entries;
	
	ChoiceDialogListener(ItemSelectionHandler handler, LinkedList entriesParam) {
		owner = handler;
		entries = entriesParam;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Same choice layout as IntentChoiceDialogListener: 2 places the images freely, the other
		// items put them in the text and also set the bitmap span setting.
		if (which == 2) {
			ItemSelectionHandler.startListInsert(owner, false, entries);
		} else {
			AppSettings.setMaxBmpSpan((which == 1));
			ItemSelectionHandler.startListInsert(owner, true, entries);
		}
		dialog.dismiss();
	}
}
