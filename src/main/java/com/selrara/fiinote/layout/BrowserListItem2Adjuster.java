/*
 * Gives the page view of a browser_list_item2 row full width and a fixed height of 88 times
 * AppSettings.density (176 pixels at density 2.0); any other layout id is ignored. The page view's
 * parent must use LinearLayout params.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selrara.fiinote.browser.PageListItemView;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class BrowserListItem2Adjuster implements LayoutAdjuster {

	@Override
	public void adjust(View root, int id) {
		if (id==R.layout.browser_list_item2) {

			PageListItemView v2=(PageListItemView) root.findViewById(R.id.page);
			// This PageListItemView is the browser package's class, not the commonviews one used
			// for browser_list_item.
			LinearLayout.LayoutParams ll2=(LinearLayout.LayoutParams) v2.getLayoutParams();
			ll2.width=ViewGroup.LayoutParams.MATCH_PARENT;
			ll2.height=(int)(88*AppSettings.density);
			v2.setLayoutParams(ll2);								
			}
	}

}
