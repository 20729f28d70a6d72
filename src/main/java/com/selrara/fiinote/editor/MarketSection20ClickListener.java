/*
 * Click handler that passes the market and the fixed section key "20" to
 * TemplateMarket.openSection.
 */
package com.selrara.fiinote.editor;

import android.view.View;

/**
 * Opens the editor at section "20".
 */
final class MarketSection20ClickListener implements View.OnClickListener {
	final TemplateMarket market;

	MarketSection20ClickListener(TemplateMarket market) {
		this.market = market;
	}

	@Override
	public final void onClick(View view) {
		TemplateMarket.openSection(market, "20");
	}
}
