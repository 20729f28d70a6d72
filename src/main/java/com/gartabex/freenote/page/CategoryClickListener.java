/*
 * Shows a single-choice dialog of the built-in and custom categories, with the current one
 * checked. A pick stores the chosen category and starts PageBrowser again for it.
 */
package com.gartabex.freenote.page;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.gartabex.freenote.store.Settings2;

/** Picks the category whose pages are shown. */
final class CategoryClickListener implements View.OnClickListener {
	private final PageBrowser browser;

	CategoryClickListener(PageBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(View v) {
		String[] custom = Settings2.prefs.customCategories;
		int n = custom == null ? 0 : custom.length;
		CharSequence[] items = new CharSequence[Settings2.categoryLabels.length + n];
		// Rows after the built-in labels map to category numbers from 10 upward. With 5 built-in
		// labels, row 6 is category 11.
		for (int i = 0; i < items.length; i++) items[i] = Settings2.categoryName(i < Settings2.categoryLabels.length ? i : i - Settings2.categoryLabels.length + 10);
		int c = Settings2.prefs.category;
		// This reverses that mapping to check the current row: category 11 with 5 labels gives 11
		// - 10 + 5 = 6.
		int checked = c >= 10 ? c - 10 + Settings2.categoryLabels.length : c;
		new AlertDialog.Builder(browser).setSingleChoiceItems(items, checked, (d, which) -> {
			d.dismiss();
			Settings2.setCategory(which < Settings2.categoryLabels.length ? which : which - Settings2.categoryLabels.length + 10);
			PageBrowser.markFinishing(browser);
			browser.startActivity(new Intent(browser, PageBrowser.class));
		}).setCancelable(true).show();
	}
}
