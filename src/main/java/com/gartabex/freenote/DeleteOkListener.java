/*
 * Has two paths, chosen by which constructor was used. The picture-view path drops the floating
 * layer, swaps the toolbars and redraws. The editor path picks a neighbour in the current
 * category, deletes and flushes the current note, then shows that neighbour.
 */
package com.gartabex.freenote;

import android.content.DialogInterface;
import android.view.View;

import com.gartabex.freenote.store.Note;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;

/**
 * Deletes the current note and shows the next one of its category (or the one before), or the
 * floating picture of the picture view.
 */
final class DeleteOkListener implements DialogInterface.OnClickListener {
	private final FreeNote activity;
	private final PicView picView;

	DeleteOkListener(FreeNote activity) {
		this.activity = activity;
		this.picView = null;
	}

	DeleteOkListener(PicView picView) {
		this.activity = picView.activity;
		this.picView = picView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (picView != null) {
			// If nothing is floating, the picture is left untouched.
			if (picView.layer == null) return;
			// The layer is released before the reference is cleared. moveMode is also reset, so no
			// move continues on a missing layer.
			picView.layer.release();
			picView.layer = null;
			picView.moveMode = false;
			picView.isDirty = true;
			// The floating-picture toolbar gives way to the normal picture toolbar.
			activity.picBar2.setVisibility(View.INVISIBLE);
			activity.picBar.setVisibility(View.VISIBLE);
			picView.invalidate();
			activity.updateUndoRedo();
			return;
		}
		Note note = NoteStore.state.note;
		// The neighbour is chosen before the note is deleted, so the search starts from its place
		// in the list. It looks forward first and then backward. If the category holds no other
		// note, other stays null and is passed to applyNote as it is.
		Note other = note.next;
		while (other != null && !other.matchesCategory(Settings2.prefs.category)) other = other.next;
		if (other == null) {
			other = note.prev;
			while (other != null && !other.matchesCategory(Settings2.prefs.category)) other = other.prev;
		}
		NoteStore.delete(note);
		NoteStore.flush(activity);
		activity.applyNote(other);
		activity.reloadEditor();
	}
}
