/*
 * Click handler that passes the market and the fixed section key "27" to
 * TemplateMarket.openSection.
 */
package com.selrara.fiinote.editor;

import android.view.View;

/**
 * Opens the editor at section "27".
 */
final class MarketSection27ClickListener implements View.OnClickListener {
	final TemplateMarket market;

	MarketSection27ClickListener(TemplateMarket market) {
		this.market = market;
	}

	@Override
	public final void onClick(View view) {
		TemplateMarket.openSection(market, "27");
	}
}
