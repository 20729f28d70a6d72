/*
 * Undoes the last change when the undo button is tapped. Edit mode 7 steps back the picture
 * layer's history and redraws it only if a step was undone. Any other mode steps back the text
 * history and moves the caret to the returned position.
 */
package com.gartabex.freenote;

import android.text.Editable;
import android.text.Selection;
import android.view.View;

import com.gartabex.freenote.paint.HistoryRecorder;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.store.TextHelper;

/** Undo button: the picture history in picture mode, the text history otherwise. */
final class UndoClickListener implements View.OnClickListener {
	private final FreeNote activity;

	UndoClickListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (Settings2.prefs.editMode == 7) {
			if (HistoryRecorder.undo(activity.picView.layer)) {
				activity.picView.isDirty = true;
				activity.picView.invalidate();
			}
		} else {
			Editable text = activity.contentView.getText();
			int pos = TextHelper.undo(text);
			// A negative position means nothing was undone, so the text is not marked dirty and
			// the buttons are not refreshed.
			if (pos < 0) return;
			// The position is clamped to the text length so the caret never lands past the end.
			Selection.setSelection(text, Math.min(pos, text.length()));
			NoteStore.state.textDirty = true;
		}
		activity.updateUndoRedo();
	}
}
