/*
 * After each global layout of an AdapterView, sets the selected item's android.R.id.text1 text
 * size to 13 times AppSettings.density, since size is always 0 here. Any failure, such as no
 * selected view or a view that is not a TextView, is swallowed.
 */
package com.selrara.fiinote.util;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;

final class TextSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final AdapterView view;
	final int size;

	TextSizeListener(AdapterView view) {
		this.view = view;
		this.size = 0;
	}

	@Override
	public final void onGlobalLayout() {
		try {
			View v = view.getSelectedView();
			TextView tv = (TextView) v.findViewById(android.R.id.text1);
			// The Paint size is in pixels, hence the density factor.
			tv.getPaint().setTextSize((size == 0 ? 13 : size) * AppSettings.density);
		} catch (Exception e) {
		}
	}

}
