/*
 * Starts the app's file browser for a background picture. The browser begins in the data folder,
 * asks for a file and filters on the image extensions. The request code tells the result handler
 * whether to tile the picture (12) or stretch it (6). pickFile is also called directly by
 * BgClickListener.
 */
package com.gartabex.freenote.control;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.gartabex.freenote.store.Settings2;

/** A background picture from any file (request 12 tiled, 6 not). */
final class BgOtherLocationListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	private final BgDialog dialog;

	BgOtherLocationListener(Activity activity, BgDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	static void pickFile(Activity activity, boolean tiled) {
		Intent intent = new Intent(activity, FileDialog.class);
		intent.putExtra("START_PATH", Settings2.dataDir);
		intent.putExtra("NEED_FILE", true);
		intent.putExtra("EXTENSION", "*.jpg;*.png;*.gif;*.bmp");
		activity.startActivityForResult(intent, tiled ? 12 : 6);
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		pickFile(activity, dialog.tileMode);
	}
}
