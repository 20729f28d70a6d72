/*
 * Runs after each layout pass and rebuilds the template grid only when the root's width is known
 * and has changed.
 */
package com.selrara.fiinote.editor;

import android.view.ViewTreeObserver;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

/**
 * Rebuilds the grid when the market's width changes, e.g. on rotation.
 */
final class MarketLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final TemplateMarket market;

	MarketLayoutListener(TemplateMarket market) {
		this.market = market;
	}

	@Override
	public final void onGlobalLayout() {
		int width = market.findViewById(R.id.tpl_root).getWidth();
		// A width of 0 means the view is not laid out yet. Storing the width first keeps later
		// passes at the same width from rebuilding again.
		if (width != 0 && width != AppSettings.displayWidth) {
			AppSettings.displayWidth = width;
			market.populateGrid();
		}
	}
}
