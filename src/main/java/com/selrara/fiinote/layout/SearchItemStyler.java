/*
 * Scales the search result row to the screen density at run time. When adjust gets the
 * search_item_window layout id, it looks up each child view by id and rewrites its padding, size,
 * margins and text size. Each pixel value is a unit count times AppSettings.density, and any other
 * id changes nothing. The only shared state read is AppSettings.density, density2 and spDensity,
 * which must hold their values before adjust runs. Every lookup and cast assumes the inflated view
 * contains these ids, with the expected view classes and LinearLayout parents.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.AspectRatioImageView;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

/**
 * Keeps no fields, so repeated calls with the same view and unchanged AppSettings values apply the
 * same sizes.
 */
public final class SearchItemStyler implements LayoutAdjuster{

	@Override
	public void adjust(View view,int layoutId) {
		
		// The id check lets a caller offer any layout to this adjuster; for an unmatched id the
		// view is left as inflated.
		if(layoutId == R.layout.search_item_window){
			LinearLayout llt1 = (LinearLayout)view.findViewById(R.id.siw_all);			
			// Each dimension is units times density, truncated by the int cast: density 1.5 gives
			// 16*1.5 = 24 pixels, while 13*1.5 = 19.5 becomes 19.
			llt1.setPadding((int)(AppSettings.density*16), 0, (int)(AppSettings.density*16), 0);
			
			LinearLayout.LayoutParams llp;
			
			llt1 = (LinearLayout)view.findViewById(R.id.siw_logo_row);
			// The cast to LinearLayout.LayoutParams throws ClassCastException unless the view's
			// parent is a LinearLayout, and a missing id makes findViewById return null so the
			// next call throws. Passing the edited params back through setLayoutParams requests a
			// new layout, which editing the object in place would not.
			llp = (LayoutParams)llt1.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			llp.height = (int)(AppSettings.density*44);
			llp.topMargin = (int)(AppSettings.density*4);
			llp.bottomMargin = (int)(AppSettings.density*4);
			llt1.setLayoutParams(llp);
			
			ImageView iv =(ImageView)view.findViewById(R.id.siw_logo);			
			llp = (LayoutParams)iv.getLayoutParams();
			llp.width = (int)(AppSettings.density*40);
			llp.height = (int)(AppSettings.density*40);
			llp.rightMargin = (int)(AppSettings.density*10);
			iv.setLayoutParams(llp);
			
			
			TextView tv = (TextView)view.findViewById(R.id.siw_shop_title);
			// setTextSize(float) reads its argument as sp, so the platform multiplies it by its
			// own scaled density. Dividing by AppSettings.spDensity cancels that when the two
			// agree, leaving density*13 pixels; density 2 with spDensity 2.3 passes 26/2.3 ≈ 11.3
			// sp, which ends as 26 pixels.
			tv.setTextSize(AppSettings.density*13/AppSettings.spDensity);
			
			tv = (TextView)view.findViewById(R.id.siw_shop_desc);
			tv.setTextSize(AppSettings.density*13/AppSettings.spDensity);
			
			View divider = view.findViewById(R.id.id8229);
			llp = (LayoutParams)divider.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			// The divider height uses AppSettings.density2 rather than density: one unit of that
			// factor, truncated to int.
			llp.height = (int)(AppSettings.density2*1);
			divider.setLayoutParams(llp);
			
						
			tv = (TextView)view.findViewById(R.id.siw_price);
			llp = (LayoutParams)tv.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			llp.height = LayoutParams.WRAP_CONTENT;
			llp.topMargin = (int)(AppSettings.density*13);
			llp.bottomMargin = (int)(AppSettings.density*6);
			tv.setLayoutParams(llp);
			
			tv.setTextSize(AppSettings.density*20/AppSettings.spDensity);
			
			
			tv = (TextView)view.findViewById(R.id.siw_title);
			llp = (LayoutParams)tv.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			llp.height = LayoutParams.WRAP_CONTENT;
			llp.bottomMargin = (int)(AppSettings.density*15);
			tv.setLayoutParams(llp);
			
			tv.setTextSize(AppSettings.density*19/AppSettings.spDensity);
			
			tv = (TextView)view.findViewById(R.id.siw_tag);
			llp = (LayoutParams)tv.getLayoutParams();
			llp.width = LayoutParams.WRAP_CONTENT;
			llp.height = LayoutParams.WRAP_CONTENT;
			llp.bottomMargin = (int)(AppSettings.density*3);
			tv.setLayoutParams(llp);
			
			tv.setTextSize(AppSettings.density*13/AppSettings.spDensity);
			
			
			AspectRatioImageView air = (AspectRatioImageView)view.findViewById(R.id.siw_pdd_main);
			// Padding goes on the view itself and the bottom margin on its params; the width
			// follows the parent and the height wraps the content.
			air.setPadding((int)(AppSettings.density*2), (int)(AppSettings.density*2), (int)(AppSettings.density*2), (int)(AppSettings.density*2));
			llp = (LayoutParams)air.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			llp.height = LayoutParams.WRAP_CONTENT;
			llp.bottomMargin = (int)(AppSettings.density*10);
			air.setLayoutParams(llp);
			
			FrameLayout frame = (FrameLayout)view.findViewById(R.id.id8231);
			llp = (LayoutParams)frame.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			llp.height = (int)(AppSettings.density*50);
			frame.setLayoutParams(llp);
						
			tv = (TextView)view.findViewById(R.id.siw_cat);
			tv.setTextSize(AppSettings.density*12/AppSettings.spDensity);
			// setMinWidth takes pixels, so the 60 units are scaled the same way as the margins.
			tv.setMinWidth((int)(AppSettings.density*60));
			
			tv = (TextView)view.findViewById(R.id.siw_ext);
			tv.setTextSize(AppSettings.density*12/AppSettings.spDensity);
			
			
			LinearLayout pri = (LinearLayout)view.findViewById(R.id.siw_logo2_row);
			// This row is fixed at 120 units tall with 16 units of padding on every side, which
			// leaves 88 units of height for its children.
			pri.setPadding((int)(AppSettings.density*16),(int)(AppSettings.density*16),(int)(AppSettings.density*16),(int)(AppSettings.density*16));
			llp = (LayoutParams)pri.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			llp.height= (int)(AppSettings.density*120);
			llp.topMargin = (int)(AppSettings.density*10);
			pri.setLayoutParams(llp);
			
			TextView tv_pri = (TextView)view.findViewById(R.id.siw_shop_title2);
			
			llp = (LayoutParams)tv_pri.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			llp.height = LayoutParams.WRAP_CONTENT;
			llp.bottomMargin = (int)(AppSettings.density*10);
			tv_pri.setLayoutParams(llp);
			tv_pri.setTextSize(AppSettings.density*13/AppSettings.spDensity);
			
			
			tv_pri = (TextView)view.findViewById(R.id.siw_shop_desc2);
			tv_pri.setTextSize(AppSettings.density*13/AppSettings.spDensity);
			
			
			ImageView pri_iv = (ImageView)view.findViewById(R.id.siw_logo2);
			llp = (LayoutParams)pri_iv.getLayoutParams();
			llp.width = (int)(AppSettings.density*55);
			llp.height = (int)(AppSettings.density*55);
			llp.leftMargin = (int)(AppSettings.density*10);
			pri_iv.setLayoutParams(llp);
			
			TextView lastTv = (TextView)view.findViewById(R.id.id8230);
			
			// Only top and bottom padding are given; left and right become 0, replacing any
			// horizontal padding from the XML.
			lastTv.setPadding(0, (int)(AppSettings.density*10), 0, (int)(AppSettings.density*8));
			lastTv.setTextSize(AppSettings.density*15/AppSettings.spDensity);
			
		}
		

	}
	
	
		

}
