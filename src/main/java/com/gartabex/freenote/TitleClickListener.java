package com.gartabex.freenote;

import android.view.View;

import com.gartabex.freenote.control.TitleDialog;
import com.gartabex.freenote.store.NoteStore;

/** Title tap: the note's title dialog, which locked notes do not offer. */
final class TitleClickListener implements View.OnClickListener {
	private final FreeNote activity;

	TitleClickListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (NoteStore.state.note != null && NoteStore.state.note.kind != 3) TitleDialog.showDialog(activity);
	}
}
