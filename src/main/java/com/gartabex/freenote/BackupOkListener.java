/*
 * On OK, creates the offered backup folder along with any missing parents, then hands it and the
 * activity to FreeNote.backupTo. Both the folder and the activity are fixed when the listener is
 * built.
 */
package com.gartabex.freenote;

import android.content.DialogInterface;

import java.io.File;

/** Copies the data folder to the offered backup folder. */
final class BackupOkListener implements DialogInterface.OnClickListener {
	private final FreeNote activity;
	private final File location;

	BackupOkListener(FreeNote activity, File location) {
		this.activity = activity;
		this.location = location;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		location.mkdirs();
		FreeNote.backupTo(activity, location);
	}
}
