/*
 * Seek-bar listener for page zoom. Drags update only the percentage label, computed by
 * progressToPercent, and the preview is redrawn once the drag ends.
 */
package com.selrara.fiinote.widget;

import android.widget.SeekBar;

import com.gartabex.freenote.R;

final class ZoomSeekListener implements SeekBar.OnSeekBarChangeListener {
	final WidgetConfigure configure;

	ZoomSeekListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	public void onProgressChanged(SeekBar paramSeekBar, int progress, boolean fromUser) {
		if (!fromUser)
			return;
        int value = WidgetConfigure.progressToPercent(progress);
        // snap values close to 100% to exactly 100%
        if (value >= 97 && value <= 103) value = 100;
		// The snapped value only reaches the label and the seek bar is not moved. For example, a
		// raw 98 reads 100% here, while 96 is shown as is.
		configure.zoomText.setText(configure.getString(R.string.prompt_page_zoom) + ": " + value + "%");
	}

	public void onStartTrackingTouch(SeekBar paramSeekBar) {
	}

	public void onStopTrackingTouch(SeekBar paramSeekBar) {
		configure.updatePreview();
	}
}
