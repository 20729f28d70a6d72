/*
 * Handles Save for the filter panel. It reads both price fields into the panel settings and makes
 * sure at least one source is selected. It then compares every setting with the original
 * QueryParams it was built with. Only when something differs does it copy the settings into that
 * original and refresh the window's favourite search. It returns true in every case.
 */
package com.selrara.fanli;

import android.view.View;

import com.selrara.fiinote.commonviews.ViewFilter;
import com.selrara.fiinote.util.CommonUtils;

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
		int nMinPrice = CommonUtils.toRoundedPercent(CommonUtils
				.parseDoubleOrZero(owner.minPrice.getText().toString().trim()));
		int nMaxPrice = CommonUtils.toRoundedPercent(CommonUtils
				.parseDoubleOrZero(owner.maxPrice.getText().toString().trim()));
		// A maximum below the minimum is cleared to 0 rather than swapped. For example, converted
		// values of 5000 and 2000 keep the minimum at 5000 and the maximum becomes 0.
		if (nMaxPrice < nMinPrice)
			nMaxPrice = 0;
		owner.settings.minValue = nMinPrice;
		owner.settings.maxValue = nMaxPrice;
		// at least one source has to stay selected
		if (!owner.settings.hasFirst && !owner.settings.hasSecond)
			owner.settings.hasFirst = true;
		// shopId is not part of this comparison, so a change to it alone never triggers a refresh.
		boolean bRefresh = !(original.hasFirst == owner.settings.hasFirst
				&& original.platform == owner.settings.platform && original.mode == owner.settings.mode
				&& original.minValue == owner.settings.minValue && original.maxValue == owner.settings.maxValue
				&& original.hasSecond == owner.settings.hasSecond && original.wantTag3 == owner.settings.wantTag3
				&& original.wantTag4 == owner.settings.wantTag4 && original.wantTag5 == owner.settings.wantTag5
				&& original.skipTags == owner.settings.skipTags && original.limitEnabled == owner.settings.limitEnabled
				&& original.extraEnabled == owner.settings.extraEnabled && original.includeBrand == owner.settings.includeBrand
				&& original.reverse == owner.settings.reverse);
		if (bRefresh) {
			// copyTo writes into the original object, so the next save compares against the values
			// saved now.
			owner.settings.copyTo(original);
			dlg.refreshFavSearch();
		}
		return true;
	}
}
