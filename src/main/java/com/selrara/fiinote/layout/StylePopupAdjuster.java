/*
 * Stacks the b_style_popup images vertically in density units when adjust receives that layout id,
 * and does nothing otherwise. Seven images 36 units tall (noformat_w, strike_w, bold_w, u_w,
 * italic_w, sb_w, xb_w) alternate with six 8-unit strips, and every view fills the width. Every
 * view after noformat_w gets a top margin of minus 4 units, so each overlaps the one above it.
 * Only the 36-unit images go through CommonUtils.refreshDensity before their params are read.
 * Every view's parent must supply LinearLayout params.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class StylePopupAdjuster implements LayoutAdjuster {

	@Override
	public void adjust(View root, int id) {
		// Every other layout id returns without touching root.
		if (id==R.layout.b_style_popup) {
		
			ImageView v2=(ImageView) root.findViewById(R.id.noformat_w);
			CommonUtils.refreshDensity(v2);
			// The cast throws ClassCastException if the parent does not use
			// LinearLayout.LayoutParams.
			LinearLayout.LayoutParams ll2=(LinearLayout.LayoutParams) v2.getLayoutParams();
			ll2.width=ViewGroup.LayoutParams.MATCH_PARENT;
			// At density 2.0 each tall image is 72 pixels high.
			ll2.height=(int)(36*AppSettings.density);
			v2.setLayoutParams(ll2);						
			
			ImageView v35=(ImageView) root.findViewById(R.id.id8121);
			LinearLayout.LayoutParams ll35=(LinearLayout.LayoutParams) v35.getLayoutParams();
			ll35.width=ViewGroup.LayoutParams.MATCH_PARENT;
			ll35.height=(int)(8*AppSettings.density);
			// The cast truncates toward zero, so at density 1.33 the margin is -5.32, stored as -5
			// pixels. At density 1.5 it is exactly -6.
			ll35.topMargin=(int) (-4*AppSettings.density);
			v35.setLayoutParams(ll35);			

			ImageView v38=(ImageView) root.findViewById(R.id.strike_w);
			CommonUtils.refreshDensity(v38);
			LinearLayout.LayoutParams ll38=(LinearLayout.LayoutParams) v38.getLayoutParams();
			ll38.width=ViewGroup.LayoutParams.MATCH_PARENT;
			ll38.height=(int)(36*AppSettings.density);
			// noformat_w, the first view, keeps its natural top; from here on, every view is
			// pulled 4 units up into the one before it.
			ll38.topMargin=(int) (-4*AppSettings.density);
			v38.setLayoutParams(ll38);				
			
			ImageView v39=(ImageView) root.findViewById(R.id.id8122);
			LinearLayout.LayoutParams ll39=(LinearLayout.LayoutParams) v39.getLayoutParams();
			ll39.width=ViewGroup.LayoutParams.MATCH_PARENT;
			ll39.height=(int)(8*AppSettings.density);
			ll39.topMargin=(int) (-4*AppSettings.density);
			v39.setLayoutParams(ll39);				
			
			ImageView v3=(ImageView) root.findViewById(R.id.bold_w);
			CommonUtils.refreshDensity(v3);
			LinearLayout.LayoutParams ll3=(LinearLayout.LayoutParams) v3.getLayoutParams();
			ll3.width=ViewGroup.LayoutParams.MATCH_PARENT;
			ll3.height=(int)(36*AppSettings.density);
			ll3.topMargin=(int) (-4*AppSettings.density);
			v3.setLayoutParams(ll3);				
			
			ImageView v32=(ImageView) root.findViewById(R.id.id8119);
			LinearLayout.LayoutParams ll32=(LinearLayout.LayoutParams) v32.getLayoutParams();
			ll32.width=ViewGroup.LayoutParams.MATCH_PARENT;
			ll32.height=(int)(8*AppSettings.density);
			ll32.topMargin=(int) (-4*AppSettings.density);
			v32.setLayoutParams(ll32);				
			
			ImageView v4=(ImageView) root.findViewById(R.id.u_w);
			CommonUtils.refreshDensity(v4);
			LinearLayout.LayoutParams ll4=(LinearLayout.LayoutParams) v4.getLayoutParams();
			ll4.width=ViewGroup.LayoutParams.MATCH_PARENT;
			ll4.height=(int)(36*AppSettings.density);
			ll4.topMargin=(int) (-4*AppSettings.density);
			v4.setLayoutParams(ll4);				
			
			ImageView v33=(ImageView) root.findViewById(R.id.id8120);
			LinearLayout.LayoutParams ll33=(LinearLayout.LayoutParams) v33.getLayoutParams();
			ll33.width=ViewGroup.LayoutParams.MATCH_PARENT;
			ll33.height=(int)(8*AppSettings.density);
			ll33.topMargin=(int) (-4*AppSettings.density);
			v33.setLayoutParams(ll33);				
			
			ImageView v5=(ImageView) root.findViewById(R.id.italic_w);
			CommonUtils.refreshDensity(v5);
			LinearLayout.LayoutParams ll5=(LinearLayout.LayoutParams) v5.getLayoutParams();
			ll5.width=ViewGroup.LayoutParams.MATCH_PARENT;
			ll5.height=(int)(36*AppSettings.density);
			ll5.topMargin=(int) (-4*AppSettings.density);
			v5.setLayoutParams(ll5);				
			
			ImageView v7=(ImageView) root.findViewById(R.id.id8018);
			LinearLayout.LayoutParams ll7=(LinearLayout.LayoutParams) v7.getLayoutParams();
			ll7.width=ViewGroup.LayoutParams.MATCH_PARENT;
			ll7.height=(int)(8*AppSettings.density);
			ll7.topMargin=(int) (-4*AppSettings.density);
			v7.setLayoutParams(ll7);				
			
			ImageView v6=(ImageView) root.findViewById(R.id.sb_w);
			CommonUtils.refreshDensity(v6);
			LinearLayout.LayoutParams ll6=(LinearLayout.LayoutParams) v6.getLayoutParams();
			ll6.width=ViewGroup.LayoutParams.MATCH_PARENT;
			ll6.height=(int)(36*AppSettings.density);
			ll6.topMargin=(int) (-4*AppSettings.density);
			v6.setLayoutParams(ll6);				
			
			ImageView v34=(ImageView) root.findViewById(R.id.id8019);
			LinearLayout.LayoutParams ll34=(LinearLayout.LayoutParams) v34.getLayoutParams();
			ll34.width=ViewGroup.LayoutParams.MATCH_PARENT;
			ll34.height=(int)(8*AppSettings.density);
			ll34.topMargin=(int) (-4*AppSettings.density);
			v34.setLayoutParams(ll34);				
			
			// xb_w is the last view and has no strip after it.
			ImageView v8=(ImageView) root.findViewById(R.id.xb_w);
			CommonUtils.refreshDensity(v8);
			LinearLayout.LayoutParams ll8=(LinearLayout.LayoutParams) v8.getLayoutParams();
			ll8.width=ViewGroup.LayoutParams.MATCH_PARENT;
			ll8.height=(int)(36*AppSettings.density);
			ll8.topMargin=(int) (-4*AppSettings.density);
			v8.setLayoutParams(ll8);											
			}

			
	}

}
