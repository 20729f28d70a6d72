/*
 * Resets the panel's query settings to a fresh QueryParams that keeps only the shop id, clears
 * both price fields, and closes the host activity's popup or menu.
 */
package com.selrara.fanli;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class ResetClickListener implements View.OnClickListener {
	final FilterPanel owner;

	final Activity activity;

	ResetClickListener(FilterPanel panel, final Activity activity) {
		owner = panel;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// A new object replaces the old one instead of editing it. Any QueryParams object passed
		// elsewhere, such as SaveClickListener's original, therefore keeps its values and can
		// still show a difference.
		owner.settings = new QueryParams(owner.settings.shopId);
		owner.minPrice.setText("");
		owner.maxPrice.setText("");
		if (activity instanceof FiiNote)
			((FiiNote) activity).scrollView.closePopup(true);
		else if (activity instanceof BrowserActivity)
			((BrowserActivity) activity).scrollFrame.closeMenu(true);
		else if (activity instanceof CalendarActivity)
			((CalendarActivity) activity).pageView.closeMenu(true);
	}
}
