package com.selrara.fiinote.editor.core;

import android.content.DialogInterface;

import java.util.LinkedList;

/** Dialog click listener that goes on with inserting a list of picked files */
final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	
	final ItemSelectionHandler owner;
	
	final boolean inText;
	
	final LinkedList entries;
	
	ConfirmDialogListener(ItemSelectionHandler handler, boolean inTextParam, LinkedList entriesParam) {
		owner = handler;
		inText = inTextParam;
		entries = entriesParam;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ItemSelectionHandler.startListInsert(owner, inText, entries);
	}
}
