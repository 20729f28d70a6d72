/*
 * Seek-bar listener for widget width. While the user drags, it only rewrites the label with the
 * pixel width from progressToWidth; the preview is redrawn once the drag ends.
 */
package com.selrara.fiinote.widget;

import android.widget.SeekBar;

import com.gartabex.freenote.R;

final class WidthSeekListener implements SeekBar.OnSeekBarChangeListener {
	final WidgetConfigure configure;

	WidthSeekListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	public void onProgressChanged(SeekBar paramSeekBar, int progress, boolean fromUser) {
		// Programmatic setProgress calls, such as ResetClickListener's, skip this, so those
		// callers set the label themselves.
		if (fromUser) {
			int value = configure.progressToWidth(progress);
			configure.widthText.setText(configure.getString(R.string.width) + ": " + value + "px");
		}
	}

	public void onStartTrackingTouch(SeekBar paramSeekBar) {
	}

	public void onStopTrackingTouch(SeekBar paramSeekBar) {
		configure.updatePreview();
	}
}
