package com.selrara.fanli;

import android.view.View;

import com.selrara.fiinote.commonviews.ViewFilter;
import com.selrara.fiinote.util.CommonUtils;

/**
 * Applies the panel's edits and refreshes the search only if some field differs from the original
 * query.
 */
final class SaveClickListener implements ViewFilter {
	final FilterPanel owner;

	final QueryParams original;

	final SearchWindow dlg;

	SaveClickListener(FilterPanel panel, QueryParams config1,
			SearchWindow dialogWindow) {
		owner = panel;
		original = config1;
		dlg = dialogWindow;
	}

	@Override
	public final boolean filter(View view, boolean longClick) {
		// Unparseable or empty text becomes 0 before scaling, so a blank field stores 0.
		int nMinPrice = CommonUtils.toRoundedPercent(CommonUtils
				.parseDoubleOrZero(owner.minPrice.getText().toString().trim()));
		int nMaxPrice = CommonUtils.toRoundedPercent(CommonUtils
				.parseDoubleOrZero(owner.maxPrice.getText().toString().trim()));
		// A maximum below the minimum is stored as 0 rather than swapped.
		if (nMaxPrice < nMinPrice)
			nMaxPrice = 0;
		owner.settings.minPrice = nMinPrice;
		owner.settings.maxPrice = nMaxPrice;
		// at least one source has to stay selected
		if (!owner.settings.primarySource && !owner.settings.secondarySource)
			owner.settings.primarySource = true;
		// Every compared field must be listed here. A field left out would never trigger a refresh
		// when only it changes.
		boolean bRefresh = !(original.primarySource == owner.settings.primarySource
				&& original.orderMode == owner.settings.orderMode && original.sortMode == owner.settings.sortMode
				&& original.minPrice == owner.settings.minPrice && original.maxPrice == owner.settings.maxPrice
				&& original.secondarySource == owner.settings.secondarySource && original.filterFlag1 == owner.settings.filterFlag1
				&& original.filterFlag2 == owner.settings.filterFlag2 && original.filterFlag3 == owner.settings.filterFlag3
				&& original.filterFlag4 == owner.settings.filterFlag4 && original.filterFlag5 == owner.settings.filterFlag5
				&& original.filterFlag6 == owner.settings.filterFlag6 && original.filterFlag7 == owner.settings.filterFlag7
				&& original.filterFlag8 == owner.settings.filterFlag8);
		if (bRefresh) {
			// The original is updated first, so the next save compares against the values just
			// applied.
			owner.settings.copyTo(original);
			dlg.refreshFavSearch();
		}
		// Always reports the click as handled.
		return true;
	}
}
