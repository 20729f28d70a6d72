package com.selrara.fiinote.editor;

import android.os.Handler;
import android.os.Message;

/**
 * Rebuilds the template grid, e.g. once a thumbnail has been made.
 */
final class MarketRefreshHandler extends Handler {
	final TemplateMarket market;

	MarketRefreshHandler(TemplateMarket market) {
		this.market = market;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (!market.isFinishing()) {
			market.populateGrid();
		}
	}
}
