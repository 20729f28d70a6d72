package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.commonviews.ViewFilter;
import com.selrara.fiinote.util.CommonUtils;

/**
 * Runs when the color picker closes; it applies the chosen color.
 */
final class ChooserCallback implements ViewFilter {
	final PageModeClickListener click;

	ChooserCallback(PageModeClickListener l) {
		click = l;
	}

	@Override
	public final boolean filter(View view, boolean hit) {
		// A null picker means nothing was chosen, yet true is still returned.
		if (click.configure.colorPicker != null) {
			click.configure.colorPicker.commit(false);
			click.configure.backgroundColor = click.configure.colorPicker.getColor();
			// The first option starts selected only for a near-black color.
			click.configure.firstOption.setSelected(CommonUtils.isNearBlack(click.configure.backgroundColor));
			click.configure.secondOption.setSelected(false);
			click.configure.colorPicker.dismiss();

			click.configure.onBackgroundColorChanged();

			click.configure.updatePreview();
		}
		return true;
	}
}
