/*
 * Resizes the views of the keyboard nested-menu layout in place, turning base sizes into pixels
 * with AppSettings density values. adjust acts only when the id is
 * R.layout.nest_menu_keyboard_layout and returns with no change otherwise. It sets a fixed-width
 * scroll panel and pads its content. It then gives every icon row the same icon height, right
 * padding and label text size, with two dividers between groups and a text-size button last. Each
 * lookup must find its view, or the call throws.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class KeyboardMenuLayouter implements LayoutAdjuster {
	@Override
	public void adjust(View layout,int layoutid) {
		
		if(layoutid == R.layout.nest_menu_keyboard_layout)
		{
			ScrollView rta=(ScrollView)layout.findViewById(R.id.id8156);
			ViewGroup.LayoutParams vl0=rta.getLayoutParams();
			// Sizes are base values times AppSettings.density, cast to int, which truncates: with
			// density 1.5 the panel is 186*1.5 = 279 px wide, and a padding of 5*1.5 = 7.5 becomes
			// 7.
			vl0.width=(int)(186*AppSettings.density);
			// FILL_PARENT is the older name of MATCH_PARENT, so the panel takes the full height of
			// its parent.
			vl0.height=ViewGroup.LayoutParams.FILL_PARENT;
			rta.setLayoutParams(vl0);
			
			
			LinearLayout lh=(LinearLayout)layout.findViewById(R.id.id8157);
			lh.setPadding((int)(10*AppSettings.density), (int)(10*AppSettings.density), (int)(5*AppSettings.density), 0);
			
			TextView hy=(TextView)layout.findViewById(R.id.id8158);
			// setTextSize(float) reads its argument as sp, which Android scales by the display's
			// scaled density. Dividing by AppSettings.spDensity cancels that factor when the two
			// match, leaving about 13*density pixels, e.g. 19.5 px at density 1.5.
			hy.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			
			ImageView ivo=(ImageView)layout.findViewById(R.id.set_suggestion);
			// Every icon row below repeats this block in the same order: refreshDensity first,
			// then padding, size and finally the label's text size.
			CommonUtils.refreshDensity(ivo);
			ivo.setPadding(0, 0, (int)(5*AppSettings.density), 0);
			// The cast needs the icon's parent to be a LinearLayout; any other parent type throws
			// ClassCastException here.
			LinearLayout.LayoutParams lps=(LinearLayout.LayoutParams) ivo.getLayoutParams();
			lps.width=ViewGroup.LayoutParams.WRAP_CONTENT;
			lps.height=(int)(38*AppSettings.density);
			ivo.setLayoutParams(lps);
			hy=(TextView)layout.findViewById(R.id.set_suggestion_txt);
			hy.setTextSize(13*AppSettings.density/AppSettings.spDensity);	
			
			
			ivo=(ImageView)layout.findViewById(R.id.set_pastejpg);
			CommonUtils.refreshDensity(ivo);
			ivo.setPadding(0, 0, (int)(5*AppSettings.density), 0);
			lps=(LinearLayout.LayoutParams) ivo.getLayoutParams();
			lps.width=ViewGroup.LayoutParams.WRAP_CONTENT;
			lps.height=(int)(38*AppSettings.density);
			ivo.setLayoutParams(lps);
			hy=(TextView)layout.findViewById(R.id.set_pastejpg_txt);
			hy.setTextSize(13*AppSettings.density/AppSettings.spDensity);	
			
			
			ivo=(ImageView)layout.findViewById(R.id.set_pastekeepformat);
			CommonUtils.refreshDensity(ivo);
			ivo.setPadding(0, 0, (int)(5*AppSettings.density), 0);
			lps=(LinearLayout.LayoutParams) ivo.getLayoutParams();
			lps.width=ViewGroup.LayoutParams.WRAP_CONTENT;
			lps.height=(int)(38*AppSettings.density);
			ivo.setLayoutParams(lps);
			hy=(TextView)layout.findViewById(R.id.set_pastekeepformat_txt);
			hy.setTextSize(13*AppSettings.density/AppSettings.spDensity);	
			
			
			View hm=(View)layout.findViewById(R.id.id8086);
			// The margin casts that follow need the divider's parent to be a LinearLayout. The 14
			// and 13 unit top and bottom margins space the groups of rows apart.
			vl0=hm.getLayoutParams();
			vl0.width=ViewGroup.LayoutParams.FILL_PARENT;
			// The height is density2 times 1, truncated to int, so a density2 below 1 gives the
			// divider zero height.
			vl0.height=(int)(AppSettings.density2*1);
			((LinearLayout.LayoutParams)vl0).leftMargin=(int)(3*AppSettings.density);
			((LinearLayout.LayoutParams)vl0).topMargin=(int)(14*AppSettings.density);
			((LinearLayout.LayoutParams)vl0).rightMargin=(int)(3*AppSettings.density);
			((LinearLayout.LayoutParams)vl0).bottomMargin=(int)(13*AppSettings.density);
			hm.setLayoutParams(vl0);
			
			
			ivo=(ImageView)layout.findViewById(R.id.set_autotag);
			CommonUtils.refreshDensity(ivo);
			ivo.setPadding(0, 0, (int)(5*AppSettings.density), 0);
			lps=(LinearLayout.LayoutParams) ivo.getLayoutParams();
			lps.width=ViewGroup.LayoutParams.WRAP_CONTENT;
			lps.height=(int)(38*AppSettings.density);
			ivo.setLayoutParams(lps);
			hy=(TextView)layout.findViewById(R.id.set_autotag_txt);
			hy.setTextSize(13*AppSettings.density/AppSettings.spDensity);	
			
			
			ivo=(ImageView)layout.findViewById(R.id.set_autonow);
			CommonUtils.refreshDensity(ivo);
			ivo.setPadding(0, 0, (int)(5*AppSettings.density), 0);
			lps=(LinearLayout.LayoutParams) ivo.getLayoutParams();
			lps.width=ViewGroup.LayoutParams.WRAP_CONTENT;
			lps.height=(int)(38*AppSettings.density);
			ivo.setLayoutParams(lps);
			hy=(TextView)layout.findViewById(R.id.set_autonow_txt);
			hy.setTextSize(13*AppSettings.density/AppSettings.spDensity);	
			
			
			ivo=(ImageView)layout.findViewById(R.id.set_autonumber);
			CommonUtils.refreshDensity(ivo);
			ivo.setPadding(0, 0, (int)(5*AppSettings.density), 0);
			lps=(LinearLayout.LayoutParams) ivo.getLayoutParams();
			lps.width=ViewGroup.LayoutParams.WRAP_CONTENT;
			lps.height=(int)(38*AppSettings.density);
			ivo.setLayoutParams(lps);
			hy=(TextView)layout.findViewById(R.id.set_autonumber_txt);
			hy.setTextSize(13*AppSettings.density/AppSettings.spDensity);	
			
			
			ivo=(ImageView)layout.findViewById(R.id.set_autobreak);
			CommonUtils.refreshDensity(ivo);
			ivo.setPadding(0, 0, (int)(5*AppSettings.density), 0);
			lps=(LinearLayout.LayoutParams) ivo.getLayoutParams();
			lps.width=ViewGroup.LayoutParams.WRAP_CONTENT;
			lps.height=(int)(38*AppSettings.density);
			ivo.setLayoutParams(lps);
			hy=(TextView)layout.findViewById(R.id.set_autobreak_txt);
			hy.setTextSize(13*AppSettings.density/AppSettings.spDensity);	
			
			
			ivo=(ImageView)layout.findViewById(R.id.set_autov);
			CommonUtils.refreshDensity(ivo);
			ivo.setPadding(0, 0, (int)(5*AppSettings.density), 0);
			lps=(LinearLayout.LayoutParams) ivo.getLayoutParams();
			lps.width=ViewGroup.LayoutParams.WRAP_CONTENT;
			lps.height=(int)(38*AppSettings.density);
			ivo.setLayoutParams(lps);
			hy=(TextView)layout.findViewById(R.id.set_autov_txt);
			hy.setTextSize(13*AppSettings.density/AppSettings.spDensity);	
			
			
			// The second divider repeats the first one's settings, so the two stay alike only
			// while both blocks are edited together.
			hm=(View)layout.findViewById(R.id.id8168);
			vl0=hm.getLayoutParams();
			vl0.width=ViewGroup.LayoutParams.FILL_PARENT;
			vl0.height=(int)(AppSettings.density2*1);
			((LinearLayout.LayoutParams)vl0).leftMargin=(int)(3*AppSettings.density);
			((LinearLayout.LayoutParams)vl0).topMargin=(int)(14*AppSettings.density);
			((LinearLayout.LayoutParams)vl0).rightMargin=(int)(3*AppSettings.density);
			((LinearLayout.LayoutParams)vl0).bottomMargin=(int)(13*AppSettings.density);
			hm.setLayoutParams(vl0);
			
			
			Button bt=(Button)layout.findViewById(R.id.set_textsize);
			// The cast needs a LinearLayout parent even though vl0 is declared as the base type;
			// only width and height change, so the button's margins are left as inflated.
			vl0=(LinearLayout.LayoutParams)bt.getLayoutParams();
			vl0.width=ViewGroup.LayoutParams.WRAP_CONTENT;
			vl0.height=(int)(38*AppSettings.density);
			bt.setLayoutParams(vl0);
			bt.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
		}
	}

}
