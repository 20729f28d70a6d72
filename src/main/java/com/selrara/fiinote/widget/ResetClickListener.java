/*
 * Click handler that restores the default size and zoom for settings.pageIndex. It scales the
 * table width and height (height plus its extra) by AppSettings.density2, then writes the results
 * to the labels and seek bars, sets zoom to 100% and redraws.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

final class ResetClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	ResetClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	public void onClick(View paramView) {
		// pageIndex must be a valid table index. For example, a table width of 250 with density2
		// at 1.5 gives 375px, and the int cast truncates any fraction.
		int i = (int) (WidgetConfigure.widths[configure.settings.pageIndex] * AppSettings.density2);
		int j = (int) ((WidgetConfigure.heights[configure.settings.pageIndex] + WidgetConfigure.heightExtras[configure.settings.pageIndex]) * AppSettings.density2);
		configure.widthText.setText(configure.getString(R.string.width) + ": " + i + "px");
		configure.heightText.setText(configure.getString(R.string.height) + ": " + j + "px");
		configure.widthSeekBar.setProgress(configure.widthToProgress(i));
		configure.heightSeekBar.setProgress(configure.heightToProgress(j));
		configure.scaleSeekBar.setProgress(WidgetConfigure.percentToProgress(100));
		configure.zoomText.setText(configure.getString(R.string.prompt_page_zoom) + ": 100%");
		configure.updatePreview();
	}
}
