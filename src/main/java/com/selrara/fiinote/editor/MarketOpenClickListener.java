package com.selrara.fiinote.editor;

import android.view.View;

/**
 * The market's title goes back where the market was opened from.
 */
final class MarketOpenClickListener implements View.OnClickListener {
	final TemplateMarket market;

	MarketOpenClickListener(TemplateMarket market) {
		this.market = market;
	}

	@Override
	public final void onClick(View view) {
		market.onBackPressed();
	}
}
