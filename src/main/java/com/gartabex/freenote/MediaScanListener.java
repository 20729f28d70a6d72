/*
 * Sends one saved picture to the media scanner. When activity.mediaScanner connects, it scans the
 * file as a JPEG, and when the scan completes it disconnects that same shared connection.
 */
package com.gartabex.freenote;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/** Lets the media scanner index the saved picture of the note. */
final class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
	private final FreeNote activity;
	private final File file;

	MediaScanListener(FreeNote activity, File file) {
		this.activity = activity;
		this.file = file;
	}

	@Override
	public void onMediaScannerConnected() {
		// Scanning is only asked for once the connection reports that it is up.
		activity.mediaScanner.scanFile(file.getAbsolutePath(), "image/jpeg");
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		activity.mediaScanner.disconnect();
	}
}
