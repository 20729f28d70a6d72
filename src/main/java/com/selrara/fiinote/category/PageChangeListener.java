/*
 * Acts when the panel's pager settles on a page, not while it scrolls. Settling on page 1 clears
 * the help-notebook setting. Settling on page 2 inside HomeActivity calls
 * UrlDialog.pasteClipboardUrl, resets navigation, pushes a new entry and replaces the home screen
 * with FiiNote without a transition. All other pages do nothing.
 */
package com.selrara.fiinote.category;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NavigationHelper;
import com.selrara.fiinote.dlg.UrlDialog;
import com.selrara.fiinote.editor.FiiNote;

final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final CategoryPanel owner;

	PageChangeListener(CategoryPanel panel) {
		owner = panel;
	}

	public final void onPageScrollStateChanged(int scrollState) {
		// Checking only at idle means pages crossed in the middle of a swipe never trigger an
		// action.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			int state = owner.pager.getCurrentItem();
			if (state == 1) {
				AppSettings.setHelpNotebook(false);
			} else if (state == 2 && owner.activity instanceof HomeActivity) {
				UrlDialog.pasteClipboardUrl(owner.activity);
				NavigationHelper.reset();
				NavigationHelper.push(null, 5, 1);
				Intent intent = new Intent(owner.activity, FiiNote.class);
				intent.putExtra("RUN_SELF", true);
				owner.activity.startActivity(intent);

				owner.activity.finish();
				owner.activity.overridePendingTransition(0, 0);
			}
		}
	}
}
