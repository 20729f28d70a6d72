/*
 * Resizes the already inflated smile menu view tree in place. Fixed sizes become pixels through
 * AppSettings.density, the one-unit divider lines use density2, and text sizes use density and
 * spDensity. The single adjust method does nothing unless it receives the nest_menu_smile_layout
 * resource id. Otherwise it looks up each view by id, edits that view's own LayoutParams object
 * and writes it back. Every lookup and cast assumes the layout holds the view under the expected
 * parent type: a missing id yields null, and a different parent type gives a ClassCastException.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.UnderlineTextView;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

// Scales the views of the smile menu layout to the current screen density.
public final class SmileMenuLayout implements LayoutAdjuster{

	/**
	 * Each view is sized on its own, with no step depending on an earlier one, so the order of the
	 * blocks below does not change the result.
	 */
	@Override
	public final void adjust(View mview, int rsrc)
	{
		// Calls for any other resource id return without touching the view.
		if(rsrc==R.layout.nest_menu_smile_layout)
		{

			// These four variables are reused for many views; each assignment points at the next
			// view's own params object, so edits go straight to that view.
			RelativeLayout.LayoutParams llp2;
			LinearLayout.LayoutParams lp2;
			ViewGroup.LayoutParams lp;
			FrameLayout.LayoutParams flp;
			

			// The menu column is fixed at 200 units scaled by density, for example 300 px at
			// density 1.5, while its height follows the parent.
			ScrollView h = ((ScrollView)mview.findViewById(R.id.id8145));
			lp=h.getLayoutParams();
			lp.width = (int)(200*AppSettings.density);
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			// setLayoutParams is needed after editing the fields so the view requests a new
			// layout; changing the object's fields alone does not trigger one.
			h.setLayoutParams(lp);
			
			// The int cast truncates padding: at density 1.5 the right padding 5*1.5=7.5 becomes 7
			// px and the bottom 50*1.5 becomes 75 px.
			RelativeLayout leo=(RelativeLayout)mview.findViewById(R.id.id8146);
			leo.setPadding((int)(10*AppSettings.density), (int)(10*AppSettings.density), (int)(5*AppSettings.density), (int)(50*AppSettings.density));
			lp=leo.getLayoutParams();
			// The container is 197 units wide against the 200 of the scroll view.
			lp.width = (int)(197*AppSettings.density);
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			leo.setLayoutParams(lp);
			
			TextView todo=(TextView)mview.findViewById(R.id.todo);
			// The left padding uses density2 while the right uses density, so the two sides scale
			// by different factors whenever those values differ.
			todo.setPadding((int)(1*AppSettings.density2), 0,(int)(2*AppSettings.density),0);
			llp2=(RelativeLayout.LayoutParams)todo.getLayoutParams();
			llp2.width=ViewGroup.LayoutParams.MATCH_PARENT;
			llp2.height= (int)(38*AppSettings.density);
			todo.setLayoutParams(llp2);
			// setTextSize(float) takes sp, which the platform multiplies by its own scaled
			// density. Dividing by spDensity cancels that factor when the two match, so at density
			// 2 and spDensity 2 the value 13 ends up as 26 px.
			todo.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			TextView bookmark=(TextView)mview.findViewById(R.id.bookmark);
			bookmark.setPadding(0, 0,(int)(2*AppSettings.density),0);
			llp2=(RelativeLayout.LayoutParams)bookmark.getLayoutParams();
			llp2.width=ViewGroup.LayoutParams.MATCH_PARENT;
			llp2.height= (int)(38*AppSettings.density);
			bookmark.setLayoutParams(llp2);
			bookmark.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			TextView bulletleft=(TextView)mview.findViewById(R.id.bulletleft);
			bulletleft.setPadding((int)(2*AppSettings.density), 0,(int)(2*AppSettings.density),0);
			llp2=(RelativeLayout.LayoutParams)bulletleft.getLayoutParams();
			llp2.width=ViewGroup.LayoutParams.MATCH_PARENT;
			llp2.height= (int)(38*AppSettings.density);
			bulletleft.setLayoutParams(llp2);
			bulletleft.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			TextView bulletright=(TextView)mview.findViewById(R.id.bulletright);
			bulletright.setPadding((int)(2*AppSettings.density), 0,(int)(2*AppSettings.density),0);
			llp2=(RelativeLayout.LayoutParams)bulletright.getLayoutParams();
			llp2.width=ViewGroup.LayoutParams.MATCH_PARENT;
			llp2.height= (int)(38*AppSettings.density);
			bulletright.setLayoutParams(llp2);
			bulletright.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			// fenge is one density2 unit thick and inset 3 units from each side; the same settings
			// are repeated for each fenge view below.
			View fenge=(View)mview.findViewById(R.id.first_fenge2);
			llp2=(RelativeLayout.LayoutParams)fenge.getLayoutParams();
			llp2.width=ViewGroup.LayoutParams.MATCH_PARENT;
			llp2.height=(int)(1*AppSettings.density2);
			llp2.leftMargin=(int)(3*AppSettings.density);
			llp2.topMargin=(int)(4*AppSettings.density);
			llp2.rightMargin=(int)(3*AppSettings.density);
			llp2.bottomMargin=(int)(3*AppSettings.density);
			fenge.setLayoutParams(llp2);
			
			LinearLayout ll2=(LinearLayout)mview.findViewById(R.id.line_break_container);
			llp2=(RelativeLayout.LayoutParams)ll2.getLayoutParams();
			llp2.width=ViewGroup.LayoutParams.MATCH_PARENT;
			llp2.height=(int)(38*AppSettings.density);
			ll2.setLayoutParams(llp2);
			
			// In a LinearLayout a width of 0 leaves the child's width to its layout_weight, which
			// stays as inflated because the existing params are edited.
			ImageView img=(ImageView)mview.findViewById(R.id.id8147);
			lp2=(LinearLayout.LayoutParams)img.getLayoutParams();
			lp2.width=0;
			lp2.height=(int)(38*AppSettings.density);
			img.setLayoutParams(lp2);
			
			img=(ImageView)mview.findViewById(R.id.id8148);
			lp2=(LinearLayout.LayoutParams)img.getLayoutParams();
			lp2.width=0;
			lp2.height=(int)(38*AppSettings.density);
			img.setLayoutParams(lp2);
			
			img=(ImageView)mview.findViewById(R.id.id8149);
			lp2=(LinearLayout.LayoutParams)img.getLayoutParams();
			lp2.width=0;
			lp2.height=(int)(38*AppSettings.density);
			img.setLayoutParams(lp2);
			
			img=(ImageView)mview.findViewById(R.id.id8150);
			lp2=(LinearLayout.LayoutParams)img.getLayoutParams();
			lp2.width=0;
			lp2.height=(int)(38*AppSettings.density);
			img.setLayoutParams(lp2);
			
			fenge=(View)mview.findViewById(R.id.first_fenge3);
			llp2=(RelativeLayout.LayoutParams)fenge.getLayoutParams();
			llp2.width=ViewGroup.LayoutParams.MATCH_PARENT;
			llp2.height=(int)(1*AppSettings.density2);
			llp2.leftMargin=(int)(3*AppSettings.density);
			llp2.topMargin=(int)(4*AppSettings.density);
			llp2.rightMargin=(int)(3*AppSettings.density);
			llp2.bottomMargin=(int)(3*AppSettings.density);
			fenge.setLayoutParams(llp2);
			
			fenge=(View)mview.findViewById(R.id.second_fenge);
			llp2=(RelativeLayout.LayoutParams)fenge.getLayoutParams();
			llp2.width=ViewGroup.LayoutParams.MATCH_PARENT;
			llp2.height=(int)(1*AppSettings.density2);
			llp2.leftMargin=(int)(3*AppSettings.density);
			llp2.topMargin=(int)(4*AppSettings.density);
			llp2.rightMargin=(int)(3*AppSettings.density);
			llp2.bottomMargin=(int)(3*AppSettings.density);
			fenge.setLayoutParams(llp2);

			// Every link except morelink gets a fixed width of 81 units and a 38-unit height.
			UnderlineTextView tvs;
			tvs=(UnderlineTextView)mview.findViewById(R.id.bklink);
			// bklink is padded on the left only, while the other link views are padded on both
			// sides.
			tvs.setPadding((int)(2*AppSettings.density), 0, 0, 0);
			llp2=(RelativeLayout.LayoutParams)tvs.getLayoutParams();
			llp2.width=(int)(81*AppSettings.density);
			llp2.height=(int)(38*AppSettings.density);
			// bklink and wwwlink take a top margin of 8 units, while pagelink, pllink and morelink
			// take 4.
			llp2.topMargin=(int)(8*AppSettings.density);
			tvs.setLayoutParams(llp2);
			tvs.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			
			tvs=(UnderlineTextView)mview.findViewById(R.id.wwwlink);
			tvs.setPadding((int)(2*AppSettings.density), 0, (int)(2*AppSettings.density), 0);
			llp2=(RelativeLayout.LayoutParams)tvs.getLayoutParams();
			llp2.width=(int)(81*AppSettings.density);
			llp2.height=(int)(38*AppSettings.density);
			llp2.topMargin=(int)(8*AppSettings.density);
			tvs.setLayoutParams(llp2);
			tvs.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			tvs=(UnderlineTextView)mview.findViewById(R.id.pagelink);
			tvs.setPadding((int)(2*AppSettings.density), 0, (int)(2*AppSettings.density), 0);
			llp2=(RelativeLayout.LayoutParams)tvs.getLayoutParams();
			llp2.width=(int)(81*AppSettings.density);
			llp2.height=(int)(38*AppSettings.density);
			llp2.topMargin=(int)(4*AppSettings.density);
			tvs.setLayoutParams(llp2);
			tvs.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			tvs=(UnderlineTextView)mview.findViewById(R.id.pllink);
			tvs.setPadding((int)(2*AppSettings.density), 0, (int)(2*AppSettings.density), 0);
			llp2=(RelativeLayout.LayoutParams)tvs.getLayoutParams();
			llp2.width=(int)(81*AppSettings.density);
			llp2.height=(int)(38*AppSettings.density);
			llp2.topMargin=(int)(4*AppSettings.density);
			tvs.setLayoutParams(llp2);
			tvs.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			tvs=(UnderlineTextView)mview.findViewById(R.id.morelink);
			tvs.setPadding((int)(2*AppSettings.density), 0, (int)(2*AppSettings.density), 0);
			llp2=(RelativeLayout.LayoutParams)tvs.getLayoutParams();
			// morelink is the only link whose width follows its text instead of the fixed 81
			// units.
			llp2.width=(int)(ViewGroup.LayoutParams.WRAP_CONTENT);
			llp2.height=(int)(38*AppSettings.density);
			llp2.topMargin=(int)(4*AppSettings.density);
			tvs.setLayoutParams(llp2);
			tvs.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			fenge=(View)mview.findViewById(R.id.first_fenge);
			llp2=(RelativeLayout.LayoutParams)fenge.getLayoutParams();
			llp2.width=ViewGroup.LayoutParams.MATCH_PARENT;
			llp2.height=(int)(1*AppSettings.density2);
			llp2.leftMargin=(int)(3*AppSettings.density);
			llp2.topMargin=(int)(4*AppSettings.density);
			llp2.rightMargin=(int)(3*AppSettings.density);
			llp2.bottomMargin=(int)(3*AppSettings.density);
			fenge.setLayoutParams(llp2);
			
			TextView tv=(TextView)mview.findViewById(R.id.symbols);
			tv.setPadding((int)(2*AppSettings.density), 0, (int)(2*AppSettings.density), 0);
			// The symbols view must sit in a FrameLayout for this cast to succeed; any other
			// parent type throws here.
			flp=(FrameLayout.LayoutParams)tv.getLayoutParams();
			flp.width=(int)(FrameLayout.LayoutParams.MATCH_PARENT);
			flp.height=(int)(38*AppSettings.density);
			tv.setLayoutParams(flp);
			tv.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
		
			fenge=(View)mview.findViewById(R.id.third_fenge);
			llp2=(RelativeLayout.LayoutParams)fenge.getLayoutParams();
			llp2.width=ViewGroup.LayoutParams.MATCH_PARENT;
			llp2.height=(int)(1*AppSettings.density2);
			llp2.leftMargin=(int)(3*AppSettings.density);
			llp2.topMargin=(int)(4*AppSettings.density);
			llp2.rightMargin=(int)(3*AppSettings.density);
			llp2.bottomMargin=(int)(3*AppSettings.density);
			fenge.setLayoutParams(llp2);
			
			// em_info only gets its text size; its params and padding stay as inflated.
			tv=(TextView)mview.findViewById(R.id.em_info);
			tv.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			tv=(TextView)mview.findViewById(R.id.em_tricks);
			tv.setPadding(0, (int)(8*AppSettings.density), 0, (int)(10*AppSettings.density));
			// A minimum height instead of a fixed one lets em_tricks grow when its text wraps,
			// while never shrinking below one 38-unit row.
			tv.setMinHeight((int)(38*AppSettings.density));
			tv.setTextSize(13*AppSettings.density/AppSettings.spDensity);
		
			}
		
	}

}
