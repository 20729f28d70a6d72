/*
 * Resizes the template market screen for the display density when given the view inflated from
 * R.layout.template_market: a padded title with a compound drawable, three buttons and a list.
 * Sizes are dp values times AppSettings.density truncated to int, and text sizes are divided by
 * spDensity because setTextSize reads sp. Every lookup's params are cast to
 * LinearLayout.LayoutParams, so each of these views needs a LinearLayout parent or a
 * ClassCastException is thrown.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

/**
 * 模板市场
 *
 */
public final class MarketTemplateStyler implements LayoutAdjuster {
	@Override
	public final void adjust(final View layout, final int resId) {
		if(resId== R.layout.template_market){ // template_market.xml
			final TextView title=(TextView)layout.findViewById(R.id.tm_title);
			title.setPadding((int)(12*AppSettings.density), 0, (int)(12*AppSettings.density), 0);
			LinearLayout.LayoutParams params1=(LinearLayout.LayoutParams) title.getLayoutParams();
			params1.width=LayoutParams.MATCH_PARENT;
			// The 60 dp height plus 10 dp top and 5 dp bottom margins reserve 75 dp for the title;
			// at density 1.5 that is 90 + 15 + 7 px, the 7.5 truncated.
			params1.height=(int)(60*AppSettings.density);
			params1.topMargin=(int)(10*AppSettings.density);
			params1.bottomMargin=(int)(5*AppSettings.density);
			title.setLayoutParams(params1);
			title.setTextSize(18*AppSettings.density/AppSettings.spDensity);
			// The gap between the title text and its compound drawable is scaled too, 8 dp.
			title.setCompoundDrawablePadding((int)(8*AppSettings.density));

			final Button button1=(Button)layout.findViewById(R.id.tm_gallery);
			LinearLayout.LayoutParams params4=(LinearLayout.LayoutParams) button1.getLayoutParams();
			params4.width=LayoutParams.WRAP_CONTENT;
			params4.height=(int)(38*AppSettings.density);
			// The first button gets a 28 dp left margin and the next two 10 dp, so only the start
			// of the button run is indented further.
			params4.leftMargin=(int)(28*AppSettings.density);
			button1.setLayoutParams(params4);
			button1.setTextSize(13*AppSettings.density/AppSettings.spDensity);

			final Button button2=(Button)layout.findViewById(R.id.tm_pdf);
			LinearLayout.LayoutParams params5=(LinearLayout.LayoutParams) button2.getLayoutParams();
			params5.width=LayoutParams.WRAP_CONTENT;
			params5.height=(int)(38*AppSettings.density);
			params5.leftMargin=(int)(10*AppSettings.density);
			button2.setLayoutParams(params5);
			button2.setTextSize(13*AppSettings.density/AppSettings.spDensity);


			final Button button3=(Button)layout.findViewById(R.id.tm_option);
			LinearLayout.LayoutParams params6=(LinearLayout.LayoutParams) button3.getLayoutParams();
			params6.width=LayoutParams.WRAP_CONTENT;
			params6.height=(int)(38*AppSettings.density);
			params6.leftMargin=(int)(10*AppSettings.density);
			button3.setLayoutParams(params6);
			button3.setTextSize(13*AppSettings.density/AppSettings.spDensity);

			final ListView grid=(ListView)layout.findViewById(R.id.tm_grid);
			LinearLayout.LayoutParams params7=(LinearLayout.LayoutParams) grid.getLayoutParams();
			params7.width=LayoutParams.MATCH_PARENT;
			// With a zero height the list gets vertical space only from a layout weight in a
			// vertical LinearLayout; without one it would not be visible.
			params7.height=0;
			params7.topMargin=(int)(10*AppSettings.density);
			grid.setLayoutParams(params7);
		}
	}
}
