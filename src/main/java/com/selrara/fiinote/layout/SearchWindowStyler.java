/*
 * Scales the search screen to the screen density at run time, acting only when adjust is given the
 * search_window layout id. It works down the screen from the top bar and text field, through a
 * button panel and a scroll view of help text, to a filter bar, a divider and a bottom frame. Each
 * view's padding, size, margins and text size are set in pixels as a unit count times
 * AppSettings.density, reading density, density2 and spDensity, which must be set first. Lookups
 * assume the ids exist and that each parent matches the LayoutParams class its child's params are
 * cast to.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.BlueButton;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

/**
 * Keeps no state between calls; everything it sets comes from the ids in the given view and the
 * AppSettings values.
 */
public final class SearchWindowStyler implements LayoutAdjuster {
	

	@Override
	public void adjust(View view,int layoutId) {
		// Any other layout id falls through and the view is left as inflated.
		if(layoutId == R.layout.search_window){
			LinearLayout.LayoutParams llp;
			LinearLayout llt_top = (LinearLayout)view.findViewById(R.id.searchw_top_bar);
			// Casting to LinearLayout.LayoutParams throws ClassCastException if the parent is not
			// a LinearLayout. setLayoutParams then requests a relayout, which editing the params
			// in place does not.
			llp = (LayoutParams)llt_top.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			// At density 2 the top bar becomes 88 pixels tall with an 8 pixel top margin;
			// fractions are truncated by the int cast, so 44*1.33 = 58.52 gives 58.
			llp.height = (int)(AppSettings.density*44);
			llp.topMargin = (int)(AppSettings.density*4);
			llt_top.setLayoutParams(llp);
			
			ImageView iv = (ImageView)view.findViewById(R.id.searchw_back);
			iv.setPadding((int)(AppSettings.density*12), 0, (int)(AppSettings.density*12), 0);
			
			// The text field, the clear image and the bottom action button sit in FrameLayout
			// parents, so their params are cast to FrameLayout.LayoutParams. MATCH_PARENT and
			// WRAP_CONTENT hold the same values in both classes.
			FrameLayout.LayoutParams fllp;
			EditText et = (EditText)view.findViewById(R.id.searchw_text);
			// The 36-unit right padding keeps typed text out of a strip 4 units wider than the
			// 32-unit width given below to the clear image, which shares this FrameLayout parent.
			et.setPadding((int)(AppSettings.density*6), 0, (int)(AppSettings.density*36), 0);
			fllp = (FrameLayout.LayoutParams)et.getLayoutParams();
			fllp.width = LayoutParams.MATCH_PARENT;
			fllp.height = (int)(AppSettings.density*35);
			et.setLayoutParams(fllp);
			
			// setTextSize(float) reads sp, which the platform multiplies by its scaled density.
			// Dividing by spDensity cancels that when the two match, so 16 units at density 2 end
			// as 32 pixels.
			et.setTextSize(AppSettings.density*16/AppSettings.spDensity);
			et.setCompoundDrawablePadding((int)(AppSettings.density*6));
			
			ImageView iv2=(ImageView)view.findViewById(R.id.searchw_clear_search);
			CommonUtils.refreshDensity(iv2);
			iv2.setPadding(0, 0, (int)(AppSettings.density*8), 0);
			fllp = (FrameLayout.LayoutParams)iv2.getLayoutParams();
			// With 8 units of right padding inside a 32-unit width, 24 units are left for the
			// image content; the height fills the frame.
			fllp.width = (int)(32*AppSettings.density);
			fllp.height = LayoutParams.MATCH_PARENT;
			iv2.setLayoutParams(fllp);
			
			TextView tv = (TextView)view.findViewById(R.id.searchw_cancel);
			tv.setPadding((int)(AppSettings.density*12), 0, (int)(AppSettings.density*12), 0);
			tv.setTextSize(AppSettings.density*14/AppSettings.spDensity);
			
			
			llt_top = (LinearLayout)view.findViewById(R.id.searchw_btn_panel);
			llp = (LayoutParams)llt_top.getLayoutParams();
			llp.width = LayoutParams.WRAP_CONTENT;
			llp.height = LayoutParams.WRAP_CONTENT;
			llp.topMargin = (int)(AppSettings.density*10);
			llt_top.setLayoutParams(llp);
						
			Button btn = (Button)view.findViewById(R.id.searchw_btn1);
			btn.setPadding((int)(AppSettings.density*10), (int)(AppSettings.density*10), (int)(AppSettings.density*10), (int)(AppSettings.density*10));
			llp = (LayoutParams)btn.getLayoutParams();
			llp.width = LayoutParams.WRAP_CONTENT;
			llp.height = LayoutParams.WRAP_CONTENT;
			llp.rightMargin = (int)(AppSettings.density*5);
			btn.setLayoutParams(llp);			
			btn.setTextSize(AppSettings.density*14/AppSettings.spDensity);
			// setMinWidth takes pixels: 90 units at density 1.5 gives 135, the least width this
			// button and the next one ask for.
			btn.setMinWidth((int)(90*AppSettings.density));
			
			BlueButton bb = (BlueButton)view.findViewById(R.id.searchw_btn2);
			bb.setPadding((int)(AppSettings.density*12), (int)(AppSettings.density*12), (int)(AppSettings.density*12), (int)(AppSettings.density*12));
			llp = (LayoutParams)bb.getLayoutParams();
			llp.width = LayoutParams.WRAP_CONTENT;
			llp.height = LayoutParams.WRAP_CONTENT;
			// If the panel lays the two buttons side by side, the 5-unit right margin above and
			// this 20-unit left margin put 25 units between them.
			llp.leftMargin = (int)(AppSettings.density*20);
			bb.setLayoutParams(llp);
			bb.setTextSize(AppSettings.density*14/AppSettings.spDensity);
			bb.setMinWidth((int)(90*AppSettings.density));
			
			
			ScrollView sv = (ScrollView)view.findViewById(R.id.searchw_info_panel);
			sv.setPadding((int)(AppSettings.density*32), 0, (int)(AppSettings.density*32), 0);
			llp = (LayoutParams)sv.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			// A height of 0 in a LinearLayout leaves the scroll view's height to any layout weight
			// set in its XML; with no weight it gets no height.
			llp.height = 0;
			llp.topMargin = (int)(AppSettings.density*17);
			llp.bottomMargin = (int)(AppSettings.density*10);
			sv.setLayoutParams(llp);
			
			tv = (TextView)view.findViewById(R.id.searchw_fav);
			// Sets 8 units of vertical padding and none horizontally; the zeros replace any left
			// and right padding from the XML.
			tv.setPadding(0, (int)(8*AppSettings.density), 0, (int)(8*AppSettings.density));
			tv.setTextSize(AppSettings.density*14/AppSettings.spDensity);
			
			tv = (TextView)view.findViewById(R.id.searchw_cleartemp);
			tv.setPadding(0, (int)(8*AppSettings.density), 0, (int)(8*AppSettings.density));
			tv.setTextSize(AppSettings.density*14/AppSettings.spDensity);
			
			
			tv = (TextView)view.findViewById(R.id.searchw_ssm_help1);
			llp = (LayoutParams)tv.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			llp.height = LayoutParams.WRAP_CONTENT;
			llp.topMargin = (int)(AppSettings.density*13);
			tv.setLayoutParams(llp);
			
			tv.setTextSize(AppSettings.density*13/AppSettings.spDensity);
			
			tv = (TextView)view.findViewById(R.id.searchw_ssm_help1_1);	
			llp = (LayoutParams)tv.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			llp.height = LayoutParams.WRAP_CONTENT;
			// This help line gets a 15-unit left margin that the line above does not, which
			// indents it under that line.
			llp.leftMargin = (int)(AppSettings.density*15);
			llp.topMargin = (int)(AppSettings.density*15);
			tv.setLayoutParams(llp);
			tv.setTextSize(AppSettings.density*13/AppSettings.spDensity);
			
			tv = (TextView)view.findViewById(R.id.searchw_ssm_help2);
			tv.setPadding(0, (int)(8*AppSettings.density), 0, (int)(8*AppSettings.density));
			llp = (LayoutParams)tv.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			llp.height = LayoutParams.WRAP_CONTENT;
			llp.topMargin = (int)(AppSettings.density*7);
			llp.bottomMargin = (int)(AppSettings.density*7);
			tv.setLayoutParams(llp);
			
			tv.setTextSize(AppSettings.density*13/AppSettings.spDensity);
			
			
			llt_top = (LinearLayout)view.findViewById(R.id.searchw_filter_bar);
			llp = (LayoutParams)llt_top.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			llp.height = LayoutParams.WRAP_CONTENT;
			llp.topMargin = (int)(AppSettings.density*5);
			llt_top.setLayoutParams(llp);
			
			
			
			tv = (TextView)view.findViewById(R.id.searchw_btn_price);
			// The price and filter texts get 26 units of padding on their outer side (price on the
			// left, filter on the right) and 80-unit minimum widths. The two texts between them
			// have no horizontal padding.
			tv.setPadding((int)(AppSettings.density*26), (int)(AppSettings.density*10), (int)(AppSettings.density*10), (int)(AppSettings.density*10));
			tv.setTextSize(AppSettings.density*15/AppSettings.spDensity);
			tv.setMinWidth((int)(AppSettings.density*80));
			
			tv = (TextView)view.findViewById(R.id.searchw_btn_sales);
			tv.setPadding(0, (int)(AppSettings.density*10), 0, (int)(AppSettings.density*10));
			tv.setTextSize(AppSettings.density*15/AppSettings.spDensity);
			
			tv = (TextView)view.findViewById(R.id.searchw_btn_xinyong);
			tv.setPadding(0, (int)(AppSettings.density*10), 0, (int)(AppSettings.density*10));
			tv.setTextSize(AppSettings.density*15/AppSettings.spDensity);
			
			tv = (TextView)view.findViewById(R.id.searchw_btn_filter);
			tv.setPadding((int)(AppSettings.density*10), (int)(AppSettings.density*10), (int)(AppSettings.density*26), (int)(AppSettings.density*10));
			tv.setTextSize(AppSettings.density*15/AppSettings.spDensity);
			tv.setMinWidth((int)(AppSettings.density*80));
			
		
			View divider = view.findViewById(R.id.id8232);
			llp = (LayoutParams)divider.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			// Uses density2 rather than density for the divider: one unit of that factor,
			// truncated to int.
			llp.height = (int)(AppSettings.density2*1);
			divider.setLayoutParams(llp);
			
			
			FrameLayout fl = (FrameLayout)view.findViewById(R.id.id8236);
			llp = (LayoutParams)fl.getLayoutParams();
			llp.width = LayoutParams.MATCH_PARENT;
			llp.height = (int)(AppSettings.density*50);
			fl.setLayoutParams(llp);
			
			tv = (TextView)view.findViewById(R.id.searchw_remove_fav);
			
			tv.setPadding((int)(AppSettings.density*10), (int)(AppSettings.density*10), (int)(AppSettings.density*10), (int)(AppSettings.density*10));			
			tv.setTextSize(AppSettings.density*14/AppSettings.spDensity);
			// Compound drawable padding is the gap in pixels between the text and any drawable set
			// on this view.
			tv.setCompoundDrawablePadding((int)(AppSettings.density*3));
			tv.setMinWidth((int)(AppSettings.density*60));
			
			
			bb = (BlueButton)view.findViewById(R.id.searchw_ineed);
			bb.setPadding((int)(AppSettings.density*12), (int)(AppSettings.density*12), (int)(AppSettings.density*12), (int)(AppSettings.density*12));
			fllp = (FrameLayout.LayoutParams)bb.getLayoutParams();
			fllp.width = LayoutParams.WRAP_CONTENT;
			fllp.height = LayoutParams.WRAP_CONTENT;
			// The right margin works inside the FrameLayout parent; its visible effect depends on
			// the gravity given to this view in the XML.
			fllp.rightMargin = (int)(AppSettings.density*10);
			bb.setLayoutParams(fllp);
			bb.setTextSize(AppSettings.density*14/AppSettings.spDensity);
			bb.setMinWidth((int)(AppSettings.density*90));
			
			
		}

	}
}
