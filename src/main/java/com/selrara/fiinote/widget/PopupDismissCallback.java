/*
 * Callback that ShowPopupClickListener hands to the background panel. When invoked, it clears both
 * the invert and transparency selections, redraws the preview and always returns true.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.commonviews.ViewFilter;

final class PopupDismissCallback implements ViewFilter {
	final ShowPopupClickListener click;

	PopupDismissCallback(ShowPopupClickListener l) {
		click = l;
	}

	@Override
	public final boolean filter(View view, boolean hit) {
		click.configure.invertIcon.setSelected(false);
		click.configure.transparentIcon.setSelected(false);

		click.configure.updatePreview();
		return true;
	}
}
