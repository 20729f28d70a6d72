/*
 * Resizes the views of the font menu layout to density-scaled pixel sizes when adjust is given
 * that layout's resource id, and does nothing for any other id. The code visits five LinearLayouts
 * in a fixed order. It sets each one to 160 by 40 units times AppSettings.density, then sets each
 * following image or text view to 40 by 40 units. Image views get CommonUtils.refreshDensity
 * before their params are read, while text views get an 11-unit text size scaled by density over
 * AppSettings.spDensity. All values come from the static AppSettings fields at call time, so those
 * fields must hold their values before adjust runs.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.topmenu.MyImageView;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

/**
 * Holds no fields, so adjust keeps nothing between calls and one instance can handle any number of
 * inflated views.
 */
public final class FontMenuLayoutAdjuster implements LayoutAdjuster {

	@Override
	public final void adjust(View root, int id) {
		// Any other id returns without touching root, so a caller can pass every inflated layout
		// through this adjuster.
		if (id == R.layout.font_menu_layout) {
			// findViewById returns null if root lacks this id, which throws NullPointerException
			// on the next line; the LinearLayout.LayoutParams cast also throws ClassCastException
			// unless this view's parent is a LinearLayout.
			LinearLayout linearLayout = (LinearLayout)root.findViewById(R.id.id8212);
			LayoutParams layoutParams = (LayoutParams)linearLayout.getLayoutParams();
			// The (int) cast truncates: at density 1.5 this gives 240 by 60 pixels, and at density
			// 1.33 the height 53.2 becomes 53. setLayoutParams is called after the edits so the
			// view requests a new layout with the changed sizes.
			layoutParams.width = (int)(160 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			linearLayout.setLayoutParams(layoutParams);
			MyImageView myImageView = (MyImageView)root.findViewById(R.id.noformat_w);
			// refreshDensity runs before the params are read, and only the MyImageView cells get
			// it; the TextView cells further down do not.
			CommonUtils.refreshDensity(myImageView);
			// The layoutParams variable is reused, but each view's own params object is fetched
			// again, so the views never share one instance.
			layoutParams = (LayoutParams)myImageView.getLayoutParams();
			layoutParams.width = (int)(40 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			myImageView.setLayoutParams(layoutParams);
			myImageView = (MyImageView)root.findViewById(R.id.strike_w);
			CommonUtils.refreshDensity(myImageView);
			layoutParams = (LayoutParams)myImageView.getLayoutParams();
			layoutParams.width = (int)(40 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			myImageView.setLayoutParams(layoutParams);
			myImageView = (MyImageView)root.findViewById(R.id.bold_w);
			CommonUtils.refreshDensity(myImageView);
			layoutParams = (LayoutParams)myImageView.getLayoutParams();
			layoutParams.width = (int)(40 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			myImageView.setLayoutParams(layoutParams);
			myImageView = (MyImageView)root.findViewById(R.id.u_w);
			CommonUtils.refreshDensity(myImageView);
			layoutParams = (LayoutParams)myImageView.getLayoutParams();
			layoutParams.width = (int)(40 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			myImageView.setLayoutParams(layoutParams);
			// Second container, with the same 160 by 40 size, followed by three 40 by 40 image
			// cells instead of four.
			linearLayout = (LinearLayout)root.findViewById(R.id.id8213);
			layoutParams = (LayoutParams)linearLayout.getLayoutParams();
			layoutParams.width = (int)(160 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			linearLayout.setLayoutParams(layoutParams);
			myImageView = (MyImageView)root.findViewById(R.id.italic_w);
			CommonUtils.refreshDensity(myImageView);
			layoutParams = (LayoutParams)myImageView.getLayoutParams();
			layoutParams.width = (int)(40 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			myImageView.setLayoutParams(layoutParams);
			myImageView = (MyImageView)root.findViewById(R.id.sb_w);
			CommonUtils.refreshDensity(myImageView);
			layoutParams = (LayoutParams)myImageView.getLayoutParams();
			layoutParams.width = (int)(40 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			myImageView.setLayoutParams(layoutParams);
			myImageView = (MyImageView)root.findViewById(R.id.xb_w);
			CommonUtils.refreshDensity(myImageView);
			layoutParams = (LayoutParams)myImageView.getLayoutParams();
			layoutParams.width = (int)(40 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			myImageView.setLayoutParams(layoutParams);
			// From here on the cells are TextViews, sized the same 40 by 40 units but given no
			// density refresh.
			linearLayout = (LinearLayout)root.findViewById(R.id.id8210);
			layoutParams = (LayoutParams)linearLayout.getLayoutParams();
			layoutParams.width = (int)(160 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			linearLayout.setLayoutParams(layoutParams);
			TextView textView = (TextView)root.findViewById(R.id.x05);
			layoutParams = (LayoutParams)textView.getLayoutParams();
			layoutParams.width = (int)(40 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			textView.setLayoutParams(layoutParams);
			// setTextSize(float) reads its value in sp, so this is 11 * density / spDensity sp;
			// for example, density 2.0 and spDensity 2.5 give 8.8 sp. Every text cell below
			// repeats this same size.
			textView.setTextSize(11 * AppSettings.density / AppSettings.spDensity);
			textView = (TextView)root.findViewById(R.id.x065);
			layoutParams = (LayoutParams)textView.getLayoutParams();
			layoutParams.width = (int)(40 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			textView.setLayoutParams(layoutParams);
			textView.setTextSize(11 * AppSettings.density / AppSettings.spDensity);
			textView = (TextView)root.findViewById(R.id.x08);
			layoutParams = (LayoutParams)textView.getLayoutParams();
			layoutParams.width = (int)(40 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			textView.setLayoutParams(layoutParams);
			textView.setTextSize(11 * AppSettings.density / AppSettings.spDensity);
			textView = (TextView)root.findViewById(R.id.x1);
			layoutParams = (LayoutParams)textView.getLayoutParams();
			layoutParams.width = (int)(40 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			textView.setLayoutParams(layoutParams);
			textView.setTextSize(11 * AppSettings.density / AppSettings.spDensity);
			// Fourth container, followed by four more 40-unit text cells.
			linearLayout = (LinearLayout)root.findViewById(R.id.id8211);
			layoutParams = (LayoutParams)linearLayout.getLayoutParams();
			layoutParams.width = (int)(160 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			linearLayout.setLayoutParams(layoutParams);
			textView = (TextView)root.findViewById(R.id.x12);
			layoutParams = (LayoutParams)textView.getLayoutParams();
			layoutParams.width = (int)(40 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			textView.setLayoutParams(layoutParams);
			textView.setTextSize(11 * AppSettings.density / AppSettings.spDensity);
			textView = (TextView)root.findViewById(R.id.x135);
			layoutParams = (LayoutParams)textView.getLayoutParams();
			layoutParams.width = (int)(40 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			textView.setLayoutParams(layoutParams);
			textView.setTextSize(11 * AppSettings.density / AppSettings.spDensity);
			textView = (TextView)root.findViewById(R.id.x15);
			layoutParams = (LayoutParams)textView.getLayoutParams();
			layoutParams.width = (int)(40 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			textView.setLayoutParams(layoutParams);
			textView.setTextSize(11 * AppSettings.density / AppSettings.spDensity);
			textView = (TextView)root.findViewById(R.id.x165);
			layoutParams = (LayoutParams)textView.getLayoutParams();
			layoutParams.width = (int)(40 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			textView.setLayoutParams(layoutParams);
			textView.setTextSize(11 * AppSettings.density / AppSettings.spDensity);
			// Last container at the usual 160 by 40 units, followed by only two text cells, x18
			// and x2.
			linearLayout = (LinearLayout)root.findViewById(R.id.id8214_huawei);
			layoutParams = (LayoutParams)linearLayout.getLayoutParams();
			layoutParams.width = (int)(160 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			linearLayout.setLayoutParams(layoutParams);
			textView = (TextView)root.findViewById(R.id.x18);
			layoutParams = (LayoutParams)textView.getLayoutParams();
			layoutParams.width = (int)(40 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			textView.setLayoutParams(layoutParams);
			textView.setTextSize(11 * AppSettings.density / AppSettings.spDensity);
			textView = (TextView)root.findViewById(R.id.x2);
			layoutParams = (LayoutParams)textView.getLayoutParams();
			layoutParams.width = (int)(40 * AppSettings.density);
			layoutParams.height = (int)(40 * AppSettings.density);
			textView.setLayoutParams(layoutParams);
			textView.setTextSize(11 * AppSettings.density / AppSettings.spDensity);
		}
	}

}
