/*
 * Resizes the views of the widget menu layout to match the screen density. It uses the same sizes
 * as the usage menu: a 186-unit-wide scroll view, padding on its content, and 13-unit text. Each
 * row is an icon plus a label, and both are 38 units tall. Every size is a constant times
 * AppSettings.density, truncated to int. adjust changes nothing unless layoutId is this layout's
 * id. For that layout it requires all the listed ids to be present, and each row view's params to
 * be LinearLayout.LayoutParams.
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

public final class WidgetMenuLayout implements LayoutAdjuster {
	@Override
	public final void adjust(View rootView, int layoutId) {
		// The id check lets this adjuster be called with any inflated layout and act only on its
		// own.
		if (layoutId == R.layout.nest_menu_widget) {
			ViewGroup.LayoutParams lParams;
			android.widget.LinearLayout.LayoutParams lLParams;
			// The scroll view is looked up by the same id as in the usage menu, so both menus end
			// up the same width.
			ScrollView sv = (ScrollView) rootView.findViewById(R.id.id8064);
			lParams = sv.getLayoutParams();
			// With density 3.0 this gives 558 px. Because the cast truncates, a density of 1.33
			// gives 247 rather than 248.
			lParams.width = (int) (186 * AppSettings.density);
			lParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			// Writing the params back makes the view request a layout, so the new width is
			// measured.
			sv.setLayoutParams(lParams);
			// 设定内边距
			((LinearLayout) rootView.findViewById(R.id.id8065)).setPadding((int) (10 * AppSettings.density),
					(int) (10 * AppSettings.density), (int) (5 * AppSettings.density), (int) (10 * AppSettings.density));

			((TextView) rootView.findViewById(R.id.id8066))
					.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			// img and t are reused for each row. Each lookup replaces the previous view, so a
			// row's steps must stay together.
			ImageView img;
			TextView t;
			// refreshDensity is applied to each icon before its padding and size are set.
			img = (ImageView) rootView.findViewById(R.id.widget_21);
			CommonUtils.refreshDensity(img);
			// Only the right side gets padding: 5 units, which is 7 px at density 1.5 after the
			// 7.5 is truncated. This makes the gap between the icon and its label.
			img.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			lLParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			lLParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			// At density 2.75 the 38-unit height is 104.5, stored as 104 px. The label below gets
			// the same value, so the row stays even.
			lLParams.height = (int) (38 * AppSettings.density);
			img.setLayoutParams(lLParams);

			t = (TextView) rootView.findViewById(R.id.widget_21_txt);
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			// A zero width lets the label's layout_weight, if any, share out the row's spare
			// width. With no weight, the label is zero wide.
			lLParams.width = 0;
			lLParams.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(lLParams);
			// setTextSize(float) takes sp, so dividing by spDensity cancels the scale the platform
			// applies when the two match. With density 3 and spDensity 3 the call passes 13 sp,
			// which is 39 px.
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			// This row repeats the first row's steps for its own pair of ids. Each row touches
			// only its own two views, so the rows can be handled in any order.
			img = (ImageView) rootView.findViewById(R.id.widget_22);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			lLParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			lLParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lLParams.height = (int) (38 * AppSettings.density);
			img.setLayoutParams(lLParams);

			t = (TextView) rootView.findViewById(R.id.widget_22_txt);
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			lLParams.width = 0;
			lLParams.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(lLParams);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			// The icon keeps WRAP_CONTENT width, so it is as wide as its content at the fixed
			// 38-unit height.
			img = (ImageView) rootView.findViewById(R.id.widget_31);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			lLParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			lLParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lLParams.height = (int) (38 * AppSettings.density);
			img.setLayoutParams(lLParams);

			t = (TextView) rootView.findViewById(R.id.widget_31_txt);
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			lLParams.width = 0;
			lLParams.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(lLParams);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			// The getLayoutParams casts throw ClassCastException if this icon or its label is
			// moved out of a LinearLayout.
			img = (ImageView) rootView.findViewById(R.id.widget_41);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			lLParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			lLParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lLParams.height = (int) (38 * AppSettings.density);
			img.setLayoutParams(lLParams);

			t = (TextView) rootView.findViewById(R.id.widget_41_txt);
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			lLParams.width = 0;
			lLParams.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(lLParams);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			img = (ImageView) rootView.findViewById(R.id.widget_42);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			lLParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			lLParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lLParams.height = (int) (38 * AppSettings.density);
			img.setLayoutParams(lLParams);

			t = (TextView) rootView.findViewById(R.id.widget_42_txt);
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			lLParams.width = 0;
			lLParams.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(lLParams);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			// findViewById returns null for an id missing from rootView, and the calls that follow
			// would then throw a NullPointerException. Every id in these rows must therefore exist
			// in the layout.
			img = (ImageView) rootView.findViewById(R.id.widget_24);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			lLParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			lLParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lLParams.height = (int) (38 * AppSettings.density);
			img.setLayoutParams(lLParams);

			t = (TextView) rootView.findViewById(R.id.widget_24_txt);
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			lLParams.width = 0;
			lLParams.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(lLParams);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			img = (ImageView) rootView.findViewById(R.id.widget_33);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			lLParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			lLParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lLParams.height = (int) (38 * AppSettings.density);
			img.setLayoutParams(lLParams);

			t = (TextView) rootView.findViewById(R.id.widget_33_txt);
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			lLParams.width = 0;
			lLParams.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(lLParams);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			img = (ImageView) rootView.findViewById(R.id.widget_34);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			lLParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			lLParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lLParams.height = (int) (38 * AppSettings.density);
			img.setLayoutParams(lLParams);

			t = (TextView) rootView.findViewById(R.id.widget_34_txt);
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			lLParams.width = 0;
			lLParams.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(lLParams);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			// The label gets its params before its text size. Each call sets a different property,
			// so swapping them would give the same result.
			img = (ImageView) rootView.findViewById(R.id.widget_36);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			lLParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			lLParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lLParams.height = (int) (38 * AppSettings.density);
			img.setLayoutParams(lLParams);

			t = (TextView) rootView.findViewById(R.id.widget_36_txt);
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			lLParams.width = 0;
			lLParams.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(lLParams);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			img = (ImageView) rootView.findViewById(R.id.widget_44);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			lLParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			lLParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lLParams.height = (int) (38 * AppSettings.density);
			img.setLayoutParams(lLParams);

			t = (TextView) rootView.findViewById(R.id.widget_44_txt);
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			lLParams.width = 0;
			lLParams.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(lLParams);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			img = (ImageView) rootView.findViewById(R.id.widget_46);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			lLParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			lLParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lLParams.height = (int) (38 * AppSettings.density);
			img.setLayoutParams(lLParams);

			t = (TextView) rootView.findViewById(R.id.widget_46_txt);
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			lLParams.width = 0;
			lLParams.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(lLParams);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			// At density 1.0 every constant is used as is: the row is 38 px tall, the icon gap is
			// 5 px, and the menu is 186 px wide.
			img = (ImageView) rootView.findViewById(R.id.widget_55);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			lLParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			lLParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lLParams.height = (int) (38 * AppSettings.density);
			img.setLayoutParams(lLParams);

			t = (TextView) rootView.findViewById(R.id.widget_55_txt);
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			lLParams.width = 0;
			lLParams.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(lLParams);
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);

			// This is the last of the thirteen rows, and it is treated exactly like the rest.
			img = (ImageView) rootView.findViewById(R.id.widget_66);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int) (5 * AppSettings.density), 0);

			lLParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			lLParams.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
			lLParams.height = (int) (38 * AppSettings.density);
			img.setLayoutParams(lLParams);

			t = (TextView) rootView.findViewById(R.id.widget_66_txt);
			lLParams = (LinearLayout.LayoutParams) t.getLayoutParams();
			lLParams.width = 0;
			lLParams.height = (int) (38 * AppSettings.density);
			t.setLayoutParams(lLParams);
			// After this last label, nothing further is changed for this layout, and other ids
			// return without any change.
			t.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
		}
	}
}
