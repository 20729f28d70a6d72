/*
 * Sizes the R.layout.spinner_list_item row for the display density: a 38 dp-high container, two 38
 * dp square icons and a text view whose width comes from its layout weight. Pixel values are dp
 * times AppSettings.density, truncated by the int cast, and any other resource id leaves the view
 * unchanged.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

/**
 * Scales the spinner list item to the display density.
 *
 */
public final class SpinnerItemStyler implements LayoutAdjuster {

	@Override
	public final void adjust(final View layout, final int resId) {
		if(resId==R.layout.spinner_list_item){
			LinearLayout eab=(LinearLayout)layout.findViewById(R.id.id8180);
			// The container only needs width and height, so its parent can be any ViewGroup.
			ViewGroup.LayoutParams params=eab.getLayoutParams();
			params.width=LayoutParams.MATCH_PARENT;
			params.height=(int)(38*AppSettings.density);
			eab.setLayoutParams(params);

			ImageView eb1=(ImageView)layout.findViewById(R.id.icon1);
			LinearLayout.LayoutParams params1=(LinearLayout.LayoutParams) eb1.getLayoutParams();
			// Both icons are made square at the row height, so at density 1.5 each is 57 by 57 px.
			params1.width=(int)(38*AppSettings.density);
			params1.height=(int)(38*AppSettings.density);
			eb1.setLayoutParams(params1);

			ImageView eb2=(ImageView)layout.findViewById(R.id.icon2);
			LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams) eb2.getLayoutParams();
			params2.width=(int)(38*AppSettings.density);
			params2.height=(int)(38*AppSettings.density);
			eb2.setLayoutParams(params2);

			TextView c=(TextView)layout.findViewById(android.R.id.text1);
			c.setPadding((int)(5*AppSettings.density), 0, (int)(5*AppSettings.density), 0);
			LinearLayout.LayoutParams params3=(LinearLayout.LayoutParams) c.getLayoutParams();
			// Zero width means the text takes its space from a layout weight, and its 5 dp side
			// paddings sit inside that space.
			params3.width=0;
			params3.height=(int)(38*AppSettings.density);
			c.setLayoutParams(params3);
			// setTextSize reads sp, so this yields about 15*density px when spDensity is the
			// display's scaled density.
			c.setTextSize(15*AppSettings.density/AppSettings.spDensity);
		}
	}
}
