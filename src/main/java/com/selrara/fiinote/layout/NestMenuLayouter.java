/*
 * Sizes the nested menu column and ql_scroll_root to 80 density units wide, then sizes the
 * ql_extension icon and sets a 40-unit top margin above it; other layout ids are left untouched.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class NestMenuLayouter implements LayoutAdjuster {

	@Override
	public void adjust(View layout,int layoutid) {
		
		if(layoutid == R.layout.nest_menu_layout)
		{
			LinearLayout rta=(LinearLayout)layout.findViewById(R.id.id8133);
			ViewGroup.LayoutParams vl0=rta.getLayoutParams();
			vl0.width=(int)(80*AppSettings.density);
			vl0.height=ViewGroup.LayoutParams.FILL_PARENT;
			rta.setLayoutParams(vl0);

			rta=(LinearLayout)layout.findViewById(R.id.ql_scroll_root);
			vl0=rta.getLayoutParams();
			vl0.width=(int)(80*AppSettings.density);
			// The scroll root wraps its content instead of filling the column height as the outer
			// panel does.
			vl0.height=ViewGroup.LayoutParams.WRAP_CONTENT;
			rta.setLayoutParams(vl0);
			
			ImageView i5=(ImageView)layout.findViewById(R.id.ql_extension);
			CommonUtils.refreshDensity(i5);
			LinearLayout.LayoutParams lps=(LinearLayout.LayoutParams)i5.getLayoutParams();
			lps.width=(int)(80*AppSettings.density);
			lps.height=(int)(70*AppSettings.density);
			// With density 1.5 the icon is 120 by 105 px with a 60 px top margin.
			lps.topMargin=(int)(40*AppSettings.density);
			i5.setLayoutParams(lps);
		}
		
		
	}

}
