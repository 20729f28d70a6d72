/*
 * Click handler that passes the market and the fixed section key "28" to
 * TemplateMarket.openSection.
 */
package com.selrara.fiinote.editor;

import android.view.View;

/**
 * Opens the editor at section "28".
 */
final class MarketSection28ClickListener implements View.OnClickListener {
	final TemplateMarket market;

	MarketSection28ClickListener(TemplateMarket market) {
		this.market = market;
	}

	@Override
	public final void onClick(View view) {
		TemplateMarket.openSection(market, "28");
	}
}
