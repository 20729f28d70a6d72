/*
 * Resizes the views of the usage menu layout so that their fixed sizes scale with the screen. Each
 * dimension is a constant multiplied by AppSettings.density and cast to whole pixels, and each
 * text size is converted through AppSettings.spDensity. adjust does nothing for any other layout
 * id. For that layout it needs every looked-up id to exist under rootView and each row view to sit
 * in a LinearLayout, or a lookup, cast or call throws.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class UsageMenuLayout implements LayoutAdjuster {
	@Override
	public final void adjust(View rootView, int layoutId) {
		if (layoutId == R.layout.nest_menu_usage_layout) {
			ViewGroup.LayoutParams lParams;
			android.widget.LinearLayout.LayoutParams lLParams;
			// The menu's width is fixed at 186 density units: at density 2.0 that is 372 px, and
			// at 1.33 the product 247.38 is truncated to 247. The height follows the parent.
			ScrollView sv = (ScrollView) rootView.findViewById(R.id.id8064);
			lParams = sv.getLayoutParams();
			lParams.width = (int) (186 * AppSettings.density);
			lParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			// Passing the edited params back through setLayoutParams makes the view request a new
			// layout, so the new size takes effect.
			sv.setLayoutParams(lParams);
			// 设定内边距
			((LinearLayout) rootView.findViewById(R.id.id8065)).setPadding((int) (10 * AppSettings.density),
					(int) (10 * AppSettings.density), (int) (5 * AppSettings.density), (int) (10 * AppSettings.density));

			((TextView) rootView.findViewById(R.id.id8066))
					.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			// setTextSize(float) reads its value as sp, so 13 * density / spDensity turns into 13
			// * density pixels when spDensity is the scale the platform applies. For example,
			// density 2 and spDensity 2.6 pass 10 sp.
			TextView t;
			t = (TextView) rootView.findViewById(R.id.home_page_txt);
			// This cast holds only if the view's parent is a LinearLayout. The 20-unit top margin
			// spaces this first text view from what sits above it.
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			lLParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lLParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			lLParams.topMargin = (int) (20 * AppSettings.density);
			t.setLayoutParams(lLParams);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			// These four labels get only the common text size, and their other attributes stay as
			// inflated.
			t = (TextView) rootView.findViewById(R.id.click_to_edit_txt);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			t = (TextView) rootView.findViewById(R.id.id8071);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			t = (TextView) rootView.findViewById(R.id.id8072);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			t = (TextView) rootView.findViewById(R.id.id8073);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			// Each option row is an icon and a label, both 38 density units tall so they line up.
			// The icon's 5-unit right padding is the gap before the label.
			ImageView img = (ImageView) rootView.findViewById(R.id.set_red_cursor);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			lLParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			lLParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lLParams.height = (int) (38 * AppSettings.density);
			img.setLayoutParams(lLParams);

			t = (TextView) rootView.findViewById(R.id.set_red_cursor_txt);
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			// A zero width leaves the label's horizontal size to any layout_weight in its params.
			// With no weight, the label would get no width.
			lLParams.width = 0;
			lLParams.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(lLParams);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			// The rows differ only in their two ids, so adding a row means repeating the icon
			// steps and the label steps with the new ids.
			img = (ImageView) rootView.findViewById(R.id.set_left_handed);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			lLParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			lLParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lLParams.height = (int) (38 * AppSettings.density);
			img.setLayoutParams(lLParams);

			t = (TextView) rootView.findViewById(R.id.set_left_handed_txt);
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			lLParams.width = 0;
			lLParams.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(lLParams);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			img = (ImageView) rootView.findViewById(R.id.set_full_screen);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			lLParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			lLParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lLParams.height = (int) (38 * AppSettings.density);
			img.setLayoutParams(lLParams);

			t = (TextView) rootView.findViewById(R.id.set_full_screen_txt);
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			lLParams.width = 0;
			lLParams.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(lLParams);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			img = (ImageView) rootView.findViewById(R.id.set_lockpattern);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			lLParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			lLParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lLParams.height = (int) (38 * AppSettings.density);
			img.setLayoutParams(lLParams);

			t = (TextView) rootView.findViewById(R.id.set_lockpattern_txt);
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			lLParams.width = 0;
			lLParams.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(lLParams);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			img = (ImageView) rootView.findViewById(R.id.set_notification);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			lLParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			lLParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lLParams.height = (int) (38 * AppSettings.density);
			img.setLayoutParams(lLParams);

			t = (TextView) rootView.findViewById(R.id.set_notification_txt);
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			lLParams.width = 0;
			lLParams.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(lLParams);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
		}
	}
}
