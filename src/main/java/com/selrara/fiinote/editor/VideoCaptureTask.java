/*
 * Starts the system video capture activity with request code 10, showing an error message if the
 * launch throws.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.gartabex.freenote.R;

final class VideoCaptureTask implements Runnable {
	final int quality;
	final ConfirmClickListener3 outer;

	VideoCaptureTask(ConfirmClickListener3 outer, int quality) {
		this.outer = outer;
		this.quality = quality;
	}

	@Override
	public final void run() {
		final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// A quality of 0 requests extra value 1, which is high quality; any other value requests
		// 0, which is low quality.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality == 0 ? 1 : 0);
		try {
			outer.dialog.host.startActivityForResult(intent, 10);
		} catch (Exception e) {
			outer.dialog.host.showMessage(R.string.prompt_err_use, Toast.LENGTH_LONG);
		}
	}
}
