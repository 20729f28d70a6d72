/*
 * Callback that SelectAllClickListener hands to the background panel. It acts like
 * PopupDismissCallback: it clears both icon selections, redraws the preview and returns true.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.commonviews.ViewFilter;

final class SelectAllCallback implements ViewFilter {
	final SelectAllClickListener click;

	SelectAllCallback(SelectAllClickListener l) {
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
