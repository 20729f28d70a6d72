/*
 * When the correction dialog is cancelled, builds and shows a fresh CorrectionPreviewDialog from
 * the same note, editor, list and range. The new preview reflects any replacement just changed in
 * the shared list.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.editor.FiiNote;

import java.util.LinkedList;

final class ReopenCorrectionListener implements
		DialogInterface.OnCancelListener {
	private final CorrectionDialog parent;
	final FiiNote note;
	final FiiEditText text;
	final LinkedList changes;
	final int start;
	final int end;

	ReopenCorrectionListener(CorrectionDialog correctionDialog,
			FiiNote fiiNote, FiiEditText fiiEditText, LinkedList linkedList,
			int k, int l) {
		parent = correctionDialog;
		note = fiiNote;
		text = fiiEditText;
		changes = linkedList;
		start = k;
		end = l;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		(new CorrectionPreviewDialog(note, text, changes, start, end)).show();
	}
}
