/*
 * Opens FileDialog at the root of external storage with NEED_FILE false, so the user picks a
 * folder rather than a file. The chosen path comes back to the activity's onActivityResult under
 * request code 8.
 */
package com.gartabex.freenote;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.gartabex.freenote.control.FileDialog;
import com.gartabex.freenote.store.Settings2;

/** Lets the user pick another folder for the backup (request 8). */
final class BackupOtherListener implements DialogInterface.OnClickListener {
	private final FreeNote activity;

	BackupOtherListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, FileDialog.class);
		intent.putExtra("START_PATH", Environment.getExternalStorageDirectory().getAbsolutePath());
		intent.putExtra("NEED_FILE", false);
		// Raised just before the other screen starts, as DayClickListener and NavLongListener also
		// do.
		Settings2.prefs.launchingExternal = true;
		activity.startActivityForResult(intent, 8);
	}
}
