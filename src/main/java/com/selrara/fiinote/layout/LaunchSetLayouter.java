/*
 * Resizes the views of the launch-settings nested-menu layout in place, scaling base sizes by
 * AppSettings density values, and does nothing for any other layout id. It fixes a 208-unit-wide
 * column. It then sizes two scroll areas holding the LuanchViewGroup lists ls_using and
 * ls_not_using, each followed by a divider, and finishes with a heading and an icon-and-label row.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.leftmenu.LuanchViewGroup;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class LaunchSetLayouter implements LayoutAdjuster {

	@Override
	public void adjust(View layout,int layoutid) {
		
		if(layoutid == R.layout.nest_menu_launch_set_layout)
		{
			LinearLayout rta=(LinearLayout)layout.findViewById(R.id.id8156);
			ViewGroup.LayoutParams vl0=rta.getLayoutParams();
			vl0.width=(int)(208*AppSettings.density);
			vl0.height=ViewGroup.LayoutParams.FILL_PARENT;
			rta.setLayoutParams(vl0);
			
			TextView tClock=(TextView)layout.findViewById(R.id.id8159);
			tClock.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			ScrollView sv=(ScrollView)layout.findViewById(R.id.id8157);
			sv.setPadding(0, (int)(10*AppSettings.density), 0, 0);
			vl0=(LinearLayout.LayoutParams)sv.getLayoutParams();
			vl0.width=(int)(208*AppSettings.density);
			// In a vertical LinearLayout a 0 height is paired with a layout weight so the parent
			// shares out leftover space. Both scroll areas get it, so without weights they would
			// collapse.
			vl0.height=0;			
			sv.setLayoutParams(vl0);
			LuanchViewGroup lh=(LuanchViewGroup)layout.findViewById(R.id.ls_using);
			// Padding goes on the list itself rather than on the scroll view, 10 units left and 5
			// right; at density 2 that is 20 and 10 px.
			lh.setPadding((int)(10*AppSettings.density), 0, (int)(5*AppSettings.density), 0);
			
			View hm=(View)layout.findViewById(R.id.id8161);
			vl0=hm.getLayoutParams();
			vl0.width=ViewGroup.LayoutParams.FILL_PARENT;
			vl0.height=(int)(AppSettings.density2*1);
			
			((LinearLayout.LayoutParams)vl0).leftMargin=(int)(3*AppSettings.density);
			((LinearLayout.LayoutParams)vl0).topMargin=(int)(14*AppSettings.density);
			((LinearLayout.LayoutParams)vl0).rightMargin=(int)(3*AppSettings.density);
			((LinearLayout.LayoutParams)vl0).bottomMargin=(int)(13*AppSettings.density);
			hm.setLayoutParams(vl0);
			
			
			sv=(ScrollView)layout.findViewById(R.id.id8158);
			vl0=(LinearLayout.LayoutParams)sv.getLayoutParams();
			vl0.width=(int)(208*AppSettings.density);
			vl0.height=0;
			sv.setLayoutParams(vl0);
			lh=(LuanchViewGroup)layout.findViewById(R.id.ls_not_using);
			lh.setPadding((int)(10*AppSettings.density), 0, (int)(5*AppSettings.density), 0);
			
			
			hm=(View)layout.findViewById(R.id.id8162);
			vl0=hm.getLayoutParams();
			vl0.width=ViewGroup.LayoutParams.FILL_PARENT;
			vl0.height=(int)(AppSettings.density2*1);
			((LinearLayout.LayoutParams)vl0).leftMargin=(int)(3*AppSettings.density);
			((LinearLayout.LayoutParams)vl0).topMargin=(int)(14*AppSettings.density);
			((LinearLayout.LayoutParams)vl0).rightMargin=(int)(3*AppSettings.density);
			((LinearLayout.LayoutParams)vl0).bottomMargin=(int)(13*AppSettings.density);
			hm.setLayoutParams(vl0);

			tClock=(TextView)layout.findViewById(R.id.id8163);
			tClock.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			ImageView ivo=(ImageView)layout.findViewById(R.id.always_visible);
			CommonUtils.refreshDensity(ivo);
			ivo.setPadding(0, 0, (int)(5*AppSettings.density), 0);
			LinearLayout.LayoutParams lps=(LinearLayout.LayoutParams) ivo.getLayoutParams();
			lps.width=ViewGroup.LayoutParams.WRAP_CONTENT;
			lps.height=(int)(38*AppSettings.density);
			ivo.setLayoutParams(lps);
			
			tClock=(TextView)layout.findViewById(R.id.always_visible_txt);
			lps=(LinearLayout.LayoutParams) tClock.getLayoutParams();
			// Width 0 likewise relies on a weight for the label to fill the row beside the icon,
			// and its 38-unit height matches the icon so text and image line up.
			lps.width=0;
			lps.height=(int)(38*AppSettings.density);
			tClock.setLayoutParams(lps);
			tClock.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
		}
	}

}
