package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

/**
 * Restores the default size and zoom for the current page index.
 */
final class ResetClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	ResetClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	public void onClick(View paramView) {
		// Defaults are scaled by density2 into pixels; height adds extraHeights to the base
		// height.
		int i = (int) (WidgetConfigure.defaultWidths[configure.settings.pageIndex] * AppSettings.density2);
		int j = (int) ((WidgetConfigure.defaultHeights[configure.settings.pageIndex] + WidgetConfigure.extraHeights[configure.settings.pageIndex]) * AppSettings.density2);
		configure.widthLabel.setText(configure.getString(R.string.width) + ": " + i + "px");
		configure.heightLabel.setText(configure.getString(R.string.height) + ": " + j + "px");
		configure.widthSeekBar.setProgress(configure.widthToProgress(i));
		configure.heightSeekBar.setProgress(configure.heightToProgress(j));
		// Progress is set directly, so the fromUser guard in the seek listeners leaves these
		// labels as written here.
		configure.zoomSeekBar.setProgress(WidgetConfigure.defaultZoomProgress());
		configure.zoomLabel.setText(configure.getString(R.string.prompt_page_zoom) + ": 100%");
		configure.updatePreview();
	}
}
