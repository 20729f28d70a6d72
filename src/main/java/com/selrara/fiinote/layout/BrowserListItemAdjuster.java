/*
 * Gives the page view of a browser_list_item row full width, a height of 34 units and a top margin
 * of 7 units, all times AppSettings.density. Other layout ids are ignored.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selrara.fiinote.commonviews.PageListItemView;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class BrowserListItemAdjuster implements LayoutAdjuster {

	@Override
	public void adjust(View root, int id) {
		if (id==R.layout.browser_list_item) {

			PageListItemView v2=(PageListItemView) root.findViewById(R.id.page);
			RelativeLayout.LayoutParams ll2=(RelativeLayout.LayoutParams) v2.getLayoutParams();
			ll2.width=ViewGroup.LayoutParams.MATCH_PARENT;
			ll2.height=(int)(34*AppSettings.density);
			// At density 1.5 the height is 51 pixels and this margin is 10.5, truncated to 10.
			ll2.topMargin=(int)(7*AppSettings.density);
			v2.setLayoutParams(ll2);								
			}
	}

}
