/*
 * Applies each correction that has a replacement to the note's text when the preview's OK button
 * is pressed. It then folds the resulting undo actions into one composite, so a single undo
 * reverts the batch. Correction offsets refer to the text before any replacement, so a running
 * shift keeps later ones aligned. Nothing happens when AppSettings.editorState is null.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.action.CompositeAction;
import com.selrara.fiinote.editor.action.EditAction;
import com.selrara.fiinote.editor.core.write.TextCorrection;

import java.util.Iterator;
import java.util.LinkedList;

final class ApplyCorrectionsClickListener implements
		DialogInterface.OnClickListener {
	private final CorrectionPreviewDialog parent;
	final FiiNote note;
	final LinkedList changes;

	ApplyCorrectionsClickListener(
			CorrectionPreviewDialog correctionPreviewDialog, FiiNote fiiNote,
			LinkedList linkedList) {
		parent = correctionPreviewDialog;
		note = fiiNote;
		changes = linkedList;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (AppSettings.editorState != null) {
			note.commitPendingInput();
			// Saved so the merge below can check that the applied edits come right after it.
			EditAction editaction = (EditAction) note.undoManager.current;
			// i is the net count of characters removed so far and j the count of corrections
			// applied. Replacing 5..9 with "ab" makes i 2, so a later correction at 20..23 goes to
			// 18..21.
			int i = 0;
			int j = 0;
			Iterator iterator = changes.iterator();
			do {
				if (!iterator.hasNext())
					break;
				TextCorrection ca = (TextCorrection) iterator
						.next();
				// A correction whose replace throws is neither counted in j nor shifts i.
				if (ca.replacement != null)
					try {
						note.undoManager.beginEdit();
						note.editor.menuHandler
								.replace(ca.replacement, ca.start - i, ca.end - i);
						i += (ca.end - ca.start) - ca.replacement.length();
						j++;
					} catch (Exception exception) {
					}
			} while (true);
			// merge the actions of all applied corrections into one undo step
			EditAction editaction2 = (EditAction) note.undoManager.current;
			boolean flag = editaction2 != null && editaction2.kind == 1;
			if (flag) {
				EditAction editaction3 = editaction2;
				int k;
				for (k = 1; k < j
						&& (editaction3 = (EditAction) editaction3.prev) != null
						&& editaction3.kind == 1;)
					k++;

				// Merges only when j kind-1 actions were found and the earliest one directly
				// follows the saved action. For j of 3, k reaches 3 after two steps back.
				if (k >= j && editaction3.prev == editaction) {
					CompositeAction compositeaction = new CompositeAction(
							editaction3);
					note.undoManager.stack.remove(editaction3);
					for (int l = 1; l < j; l++) {
						editaction3 = (EditAction) editaction3.next;
						compositeaction.add(editaction3);
					}

					note.undoManager.current = compositeaction;
					note.undoManager.stack.addLast(compositeaction);
				}
			}
		}
	}
}
