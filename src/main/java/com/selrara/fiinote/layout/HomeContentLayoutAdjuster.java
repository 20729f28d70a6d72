/*
 * Restyles the home content layout when adjust receives its id and leaves every other id
 * untouched. Six entries follow the same pattern. A LinearLayout gets 6-unit top and bottom
 * padding, and a RadioButton gets a 15-unit text size. A tip TextView is stretched to its parent's
 * width, wrapped in height, indented by 60 units and given a 13-unit text size. Every unit is
 * multiplied by AppSettings.density, and text sizes are further divided by AppSettings.spDensity.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class HomeContentLayoutAdjuster implements LayoutAdjuster {

	@Override
	public final void adjust(View root, int id) {
		if (id == R.layout.homecontent) {
			LinearLayout ll = (LinearLayout)root.findViewById(R.id.notebooks);
			// Left and right padding are set to 0, replacing any horizontal padding from the
			// layout; at density 2 the top and bottom padding are 12 pixels each.
			ll.setPadding(0, (int)(6 * AppSettings.density), 0, (int)(6 * AppSettings.density));
			RadioButton rb = (RadioButton)root.findViewById(R.id.id8221);
			// setTextSize(float) reads sp, so with density 2 and spDensity 2 this comes to 15 sp.
			rb.setTextSize(15 * AppSettings.density / AppSettings.spDensity);
			TextView tv = (TextView)root.findViewById(R.id.notebooks_tip);
			// The cast requires the tip's parent to be a LinearLayout. Only width, height and
			// leftMargin change, so the other margins and any weight from the layout stay as they
			// were.
			LayoutParams layoutParams = (LayoutParams)tv.getLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			// The (int) cast truncates, so 60 units at density 1.5 is 90 pixels and at density
			// 1.33 is 79 pixels.
			layoutParams.leftMargin = (int)(60 * AppSettings.density);
			tv.setLayoutParams(layoutParams);
			tv.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			// Same pattern again; ll, rb, tv and layoutParams are reused, so each group fetches
			// its own views before editing them.
			ll = (LinearLayout)root.findViewById(R.id.all_pages);
			ll.setPadding(0, (int)(6 * AppSettings.density), 0, (int)(6 * AppSettings.density));
			rb = (RadioButton)root.findViewById(R.id.id8222);
			rb.setTextSize(15 * AppSettings.density / AppSettings.spDensity);
			tv = (TextView)root.findViewById(R.id.all_pages_tip);
			layoutParams = (LayoutParams)tv.getLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			layoutParams.leftMargin = (int)(60 * AppSettings.density);
			tv.setLayoutParams(layoutParams);
			tv.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			// A missing id here or in a later group throws NullPointerException after the earlier
			// groups have already been changed, leaving the layout partly adjusted.
			ll = (LinearLayout)root.findViewById(R.id.suishoumai);
			ll.setPadding(0, (int)(6 * AppSettings.density), 0, (int)(6 * AppSettings.density));
			rb = (RadioButton)root.findViewById(R.id.suishoumaibtn);
			rb.setTextSize(15 * AppSettings.density / AppSettings.spDensity);
			tv = (TextView)root.findViewById(R.id.suishoumai_tip);
			layoutParams = (LayoutParams)tv.getLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			layoutParams.leftMargin = (int)(60 * AppSettings.density);
			tv.setLayoutParams(layoutParams);
			tv.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			ll = (LinearLayout)root.findViewById(R.id.calendar);
			ll.setPadding(0, (int)(6 * AppSettings.density), 0, (int)(6 * AppSettings.density));
			rb = (RadioButton)root.findViewById(R.id.calendarbtn);
			rb.setTextSize(15 * AppSettings.density / AppSettings.spDensity);
			tv = (TextView)root.findViewById(R.id.calendar_tip);
			layoutParams = (LayoutParams)tv.getLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			layoutParams.leftMargin = (int)(60 * AppSettings.density);
			tv.setLayoutParams(layoutParams);
			tv.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			ll = (LinearLayout)root.findViewById(R.id.signin);
			ll.setPadding(0, (int)(6 * AppSettings.density), 0, (int)(6 * AppSettings.density));
			rb = (RadioButton)root.findViewById(R.id.signin_radio);
			rb.setTextSize(15 * AppSettings.density / AppSettings.spDensity);
			tv = (TextView)root.findViewById(R.id.signin_tip);
			layoutParams = (LayoutParams)tv.getLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			layoutParams.leftMargin = (int)(60 * AppSettings.density);
			tv.setLayoutParams(layoutParams);
			tv.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			// Last group; no group reads values written by another, so the groups could run in any
			// order.
			ll = (LinearLayout)root.findViewById(R.id.help);
			ll.setPadding(0, (int)(6 * AppSettings.density), 0, (int)(6 * AppSettings.density));
			rb = (RadioButton)root.findViewById(R.id.id8224);
			rb.setTextSize(15 * AppSettings.density / AppSettings.spDensity);
			tv = (TextView)root.findViewById(R.id.help_tip);
			layoutParams = (LayoutParams)tv.getLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			layoutParams.leftMargin = (int)(60 * AppSettings.density);
			tv.setLayoutParams(layoutParams);
			tv.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
		}
	}

}
