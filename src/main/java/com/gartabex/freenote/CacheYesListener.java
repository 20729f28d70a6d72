package com.gartabex.freenote;

import android.content.DialogInterface;

import com.gartabex.freenote.store.NoteStore;

/** Takes the notes of the folder as they are and writes a new index. */
final class CacheYesListener implements DialogInterface.OnClickListener {
	private final FreeNote activity;

	CacheYesListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		NoteStore.saveAll(activity);
		activity.updateTitle();
	}
}
