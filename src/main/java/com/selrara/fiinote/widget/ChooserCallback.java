/*
 * Color-picker callback created by PageModeClickListener. When the picker exists, it stores the
 * picked color as the widget background, re-syncs the invert and transparency icons, and refreshes
 * the picker's hue view, the background state and the preview.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.commonviews.ViewFilter;
import com.selrara.fiinote.util.CommonUtils;

final class ChooserCallback implements ViewFilter {
	final PageModeClickListener click;

	ChooserCallback(PageModeClickListener l) {
		click = l;
	}

	@Override
	public final boolean filter(View view, boolean hit) {
		if (click.configure.colorPicker != null) {
			click.configure.colorPicker.save(false);
			click.configure.bgColor = click.configure.colorPicker.getColor();
			// Invert is preselected only for near-black colors, and transparency is cleared once a
			// solid color is picked.
			click.configure.invertIcon.setSelected(CommonUtils.isNearBlack(click.configure.bgColor));
			click.configure.transparentIcon.setSelected(false);
			click.configure.colorPicker.refreshHueView();

			click.configure.onBackgroundColorChanged();

			click.configure.updatePreview();
		}
		return true;
	}
}
