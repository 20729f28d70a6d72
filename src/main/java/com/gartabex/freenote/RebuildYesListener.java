/*
 * Rebuilds the notes from the folder through FreeNote.rebuildNotes after the user confirms.
 */
package com.gartabex.freenote;

import android.content.DialogInterface;

/** Reads the notes of the folder again. */
final class RebuildYesListener implements DialogInterface.OnClickListener {
	private final FreeNote activity;

	RebuildYesListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FreeNote.rebuildNotes(activity);
	}
}
