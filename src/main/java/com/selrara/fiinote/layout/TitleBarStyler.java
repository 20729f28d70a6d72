/*
 * Scales the R.layout.titlemask_bar views to the display density: a 47 dp-high bar container, a
 * BackEditText title field and a 45 dp-wide image. Each view is fetched by id and cast without a
 * null or type check, so the caller must pass a view inflated from that layout.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.topmenu.BackEditText;
import com.gartabex.freenote.R;

/**
 * Scales the title bar to the display density.
 *
 */
public final class TitleBarStyler implements LayoutAdjuster {

	@Override
	public final void adjust(final View layout, final int resId) {
		if(resId==R.layout.titlemask_bar){ // titlemask_bar
			LinearLayout eab=(LinearLayout)layout.findViewById(R.id.id8194);
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) eab.getLayoutParams();
			params.width=LayoutParams.MATCH_PARENT;
			params.height=(int)(47*AppSettings.density); //titleHeight=47dip
			eab.setLayoutParams(params);

			BackEditText titleText = (BackEditText)layout.findViewById(R.id.titleText);
			titleText.setPadding((int)(6*AppSettings.density), 0, (int)(5*AppSettings.density), 0);
			LinearLayout.LayoutParams params1=(LinearLayout.LayoutParams) titleText.getLayoutParams();
			// Width 0 gives the title field its width only from a layout weight, after a 6 dp left
			// margin.
			params1.width=0;
			params1.height=LayoutParams.MATCH_PARENT;
			params1.leftMargin=(int)(6*AppSettings.density);
			params1.topMargin=(int)(12*AppSettings.density);
			// The 12 dp top and bottom margins shrink the MATCH_PARENT height, so in a 47 dp tall
			// parent the field keeps 23 dp, e.g. 46 px at density 2.
			params1.bottomMargin=(int)(12*AppSettings.density);
			titleText.setLayoutParams(params1);
			titleText.setTextSize(13*AppSettings.density/AppSettings.spDensity);

			ImageView titleGou = (ImageView)layout.findViewById(R.id.titleGou);
			LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams) titleGou.getLayoutParams();
			// At density 1.5 this is 67 px, the 67.5 truncated, and the image takes the full
			// parent height.
			params2.width=(int)(45*AppSettings.density);
			params2.height=LayoutParams.MATCH_PARENT;
			titleGou.setLayoutParams(params2);
		}
	}
}
