/*
 * On OK, posts the first 140 characters of the text, together with the file, through Settings2. It
 * uses key pair B and passes true as the last argument.
 */
package com.gartabex.freenote;

import android.content.DialogInterface;

import com.gartabex.freenote.store.Settings2;

import java.io.File;

/** Posts the first 140 characters of the note. */
final class SinaOkListener implements DialogInterface.OnClickListener {
	private final FreeNote activity;
	private final String text;
	private final File file;

	SinaOkListener(FreeNote activity, String text, File file) {
		this.activity = activity;
		this.text = text;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A text of 200 characters is cut at 140, so its last 60 are not posted.
		Settings2.postToSina(activity, text.substring(0, 140), file, Settings2.prefs.shareKeyB, Settings2.prefs.shareSecretB, true);
	}
}
