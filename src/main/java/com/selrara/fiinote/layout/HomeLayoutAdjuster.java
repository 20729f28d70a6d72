/*
 * When adjust gets the home layout's id, it scrolls the base page root horizontally and resizes
 * two image views; any other id is ignored.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.selrara.fiinote.commonviews.SimpleScrollFrameLayout;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class HomeLayoutAdjuster implements LayoutAdjuster {

	@Override
	public final void adjust(View root, int id) {
		if (id == R.layout.home) {
			SimpleScrollFrameLayout sfl = (SimpleScrollFrameLayout)root.findViewById(R.id.basePageRoot);
			// scrollTo sets an absolute offset rather than adding one, so repeated calls keep it
			// at 5 units, for example 10 pixels at density 2.
			sfl.scrollTo((int)(5 * AppSettings.density), 0);
			ImageView imageView = (ImageView)root.findViewById(R.id.id8197);
			LayoutParams layoutParams = imageView.getLayoutParams();
			layoutParams.width = (int)(15 * AppSettings.density);
			layoutParams.height = (int)(-10 * AppSettings.density);
			imageView.setLayoutParams(layoutParams);
			imageView = (ImageView)root.findViewById(R.id.id8198);
			layoutParams = imageView.getLayoutParams();
			layoutParams.width = (int)(15 * AppSettings.density);
			// This height is a plain 0 pixels, not scaled by density.
			layoutParams.height = 0;
			imageView.setLayoutParams(layoutParams);
		}
	}
	
}
