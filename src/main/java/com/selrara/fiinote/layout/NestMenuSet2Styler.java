/*
 * Rescales the views of the nest_menu_set2_layout tree after it is inflated, multiplying fixed
 * sizes by AppSettings.density so the panel fits the current screen. The single adjust method
 * checks the layout id and then works through the tree in fixed blocks: the scroll container and
 * its padding, the settings group, the icon-plus-label rows, the buttons and the divider lines.
 * Most blocks fetch a view by id, change its existing LinearLayout params in place and write them
 * back with setLayoutParams. It needs the AppSettings density fields set before it runs, and needs
 * every id to exist with the type it is cast to.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.RectTextViewGroup;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

/**
 * Holds no state; all sizes come from static AppSettings fields read on each call, so a repeated
 * call recomputes from the current values.
 */
public final class NestMenuSet2Styler implements LayoutAdjuster {

	@Override
	public final void adjust(View root, int layoutId) {
		// Any other layout id returns before a single lookup, so calling this on a tree it does
		// not own changes nothing.
		if (layoutId != R.layout.nest_menu_set2_layout)
			return;
		
		{
			// The cast throws ClassCastException if the view with this id is not a ScrollView, and
			// a missing id makes the next line throw NullPointerException; every lookup below
			// carries the same precondition.
			final ScrollView scrollView = (ScrollView) root.findViewById(R.id.id8079);
			final ViewGroup.LayoutParams params = scrollView.getLayoutParams();
			// The width is 186 times density, truncated toward zero by the int cast: at density
			// 2.0 it is 372 px, at 1.5 it is 279 px.
			params.width = (int) (186f*AppSettings.density);
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			// Writing the changed params back through setLayoutParams requests a new layout;
			// editing the returned object alone would not trigger one.
			scrollView.setLayoutParams(params);
			
			((LinearLayout) root.findViewById(R.id.id8080)).setPadding((int)(10f*AppSettings.density), (int)(10f*AppSettings.density), (int)(5f*AppSettings.density), (int)(10f*AppSettings.density));
			
			((TextView)root.findViewById(R.id.id8081)).setTextSize(13f*AppSettings.density/AppSettings.spDensity);
		}
		
		{		
			// The group stretches to the parent width and wraps its height, with a scaled 5-unit
			// gap above it.
			final RectTextViewGroup group = (RectTextViewGroup) root.findViewById(R.id.set_settings21);
			final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) group.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;
			params.topMargin = (int)(5f*AppSettings.density);
			group.setLayoutParams(params);
	
			// id8083 is sized as a full-width divider whose height uses density2 rather than
			// density, so a density2 of 1.5 casts to a 1 px line; the 14 and 13 unit margins space
			// it from the rows around it.
			final LinearLayout.LayoutParams paramsL = (LinearLayout.LayoutParams) root.findViewById(R.id.id8083).getLayoutParams();
			paramsL.width = LayoutParams.MATCH_PARENT;
			paramsL.height = (int)(1f*AppSettings.density2);
			paramsL.leftMargin = (int)(3f*AppSettings.density);
			paramsL.topMargin = (int)(14f*AppSettings.density);
			paramsL.rightMargin = (int)(3f*AppSettings.density);
			paramsL.bottomMargin = (int)(13f*AppSettings.density);
			root.findViewById(R.id.id8083).setLayoutParams(paramsL);
			
			((TextView)root.findViewById(R.id.id8084)).setTextSize(13f*AppSettings.density/AppSettings.spDensity);
			((TextView)root.findViewById(R.id.id8085)).setTextSize(13f*AppSettings.density/AppSettings.spDensity);			
			
			{
				final ImageView iv = (ImageView)root.findViewById(R.id.set_page_breaks);
				CommonUtils.refreshDensity(iv);
				// A right padding of 5 scaled units separates the icon from its label; the icon
				// keeps its content width and gets a fixed 38-unit row height, 76 px at density
				// 2.0.
				iv.setPadding(0, 0,(int)(5f*AppSettings.density),0);
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)iv.getLayoutParams();
				params2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				params2.height = (int)(38f*AppSettings.density);
				iv.setLayoutParams(params2);
				TextView tv = (TextView)root.findViewById(R.id.set_page_breaks_txt);
				params2 = (LinearLayout.LayoutParams)tv.getLayoutParams();
				// In a LinearLayout a zero width leaves the label's size to its layout weight, so
				// it takes the space the icon leaves over; giving it the icon's height keeps the
				// row aligned.
				params2.width = 0;
				params2.height = (int)(38f*AppSettings.density);
				tv.setLayoutParams(params2);
				// setTextSize(float) takes sp, so the scaled size is divided by spDensity; at
				// density 2.0 and spDensity 2.0 this passes 13.
				tv.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
			}
			
			{
				// Same icon-plus-label pattern as the page-breaks row; the rows line up only while
				// their sizes stay equal.
				final ImageView iv = (ImageView)root.findViewById(R.id.set_forceFiiPDF);
				CommonUtils.refreshDensity(iv);
				iv.setPadding(0, 0,(int)(5f*AppSettings.density),0);
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)iv.getLayoutParams();
				params2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				params2.height = (int)(38f*AppSettings.density);
				iv.setLayoutParams(params2);
				TextView tv = (TextView)root.findViewById(R.id.set_forceFiiPDF_txt);
				params2 = (LinearLayout.LayoutParams)tv.getLayoutParams();
				params2.width = 0;
				params2.height = (int)(38f*AppSettings.density);
				tv.setLayoutParams(params2);
				tv.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
			}
	
			{
				// Second divider, with the same geometry as id8083.
				final LinearLayout.LayoutParams paramsLine = (LinearLayout.LayoutParams) root.findViewById(R.id.id8087).getLayoutParams();
				paramsLine.width = LayoutParams.MATCH_PARENT;
				paramsLine.height = (int)(1f*AppSettings.density2);
				paramsLine.leftMargin = (int)(3f*AppSettings.density);
				paramsLine.topMargin = (int)(14f*AppSettings.density);
				paramsLine.rightMargin = (int)(3f*AppSettings.density);
				paramsLine.bottomMargin = (int)(13f*AppSettings.density);
				root.findViewById(R.id.id8087).setLayoutParams(paramsLine);
			}
			((TextView)root.findViewById(R.id.id8088)).setTextSize(13f*AppSettings.density/AppSettings.spDensity);			
			{
				final ImageView iv = (ImageView)root.findViewById(R.id.set_first_strong);
				CommonUtils.refreshDensity(iv);
				iv.setPadding(0, 0,(int)(5f*AppSettings.density),0);
				final LinearLayout.LayoutParams paramsiv = (LinearLayout.LayoutParams)iv.getLayoutParams();
				paramsiv.width = LayoutParams.WRAP_CONTENT;
				paramsiv.height = (int)(38f*AppSettings.density);
				iv.setLayoutParams(paramsiv);
				TextView tv = (TextView)root.findViewById(R.id.set_first_strong_txt);
				final LinearLayout.LayoutParams paramstv = (LinearLayout.LayoutParams)tv.getLayoutParams();
				paramstv.width = 0;
				paramstv.height = (int)(38f*AppSettings.density);
				tv.setLayoutParams(paramstv);
				tv.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
			}
			{
				// The button keeps its content width at the fixed row height, plus a 5-unit top
				// margin so it does not sit flush against the row above.
				final Button btn = (Button) root.findViewById(R.id.set_rtl);
				final LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)btn.getLayoutParams();
				params2.width = LayoutParams.WRAP_CONTENT;
				params2.height = (int)(38f*AppSettings.density);
				params2.topMargin = (int)(5f*AppSettings.density);
				btn.setLayoutParams(params2);
				btn.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
			}			
			
			{
				// Third divider, again matching id8083, placed before the backup and restore
				// buttons.
				final LinearLayout.LayoutParams paramsLine = (LinearLayout.LayoutParams) root.findViewById(R.id.id8086).getLayoutParams();
				paramsLine.width = LayoutParams.MATCH_PARENT;
				paramsLine.height = (int)(1f*AppSettings.density2);
				paramsLine.leftMargin = (int)(3f*AppSettings.density);
				paramsLine.topMargin = (int)(14f*AppSettings.density);
				paramsLine.rightMargin = (int)(3f*AppSettings.density);
				paramsLine.bottomMargin = (int)(13f*AppSettings.density);
				root.findViewById(R.id.id8086).setLayoutParams(paramsLine);
			}
			{
				final Button btn = (Button) root.findViewById(R.id.set_backup);
				final LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)btn.getLayoutParams();
				params2.width = LayoutParams.WRAP_CONTENT;
				params2.height = (int)(38f*AppSettings.density);
				btn.setLayoutParams(params2);
				btn.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
				// A minimum width of 130 scaled units (260 px at density 2.0) gives the backup and
				// restore buttons the same width unless a label needs more.
				btn.setMinWidth((int)(130f*AppSettings.density));
			}
			{
				final Button btn = (Button) root.findViewById(R.id.set_restore);
				final LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)btn.getLayoutParams();
				params2.width = LayoutParams.WRAP_CONTENT;
				params2.height = (int)(38f*AppSettings.density);
				// Only the restore button gets a bottom margin, closing the backup and restore
				// pair before the next divider.
				params2.bottomMargin = (int)(5f*AppSettings.density);
				btn.setLayoutParams(params2);
				btn.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
				btn.setMinWidth((int)(130f*AppSettings.density));
			}
			
			{
				final LinearLayout.LayoutParams paramsLine = (LinearLayout.LayoutParams) root.findViewById(R.id.id8078).getLayoutParams();
				paramsLine.width = LayoutParams.MATCH_PARENT;
				paramsLine.height = (int)(1f*AppSettings.density2);
				paramsLine.leftMargin = (int)(3f*AppSettings.density);
				paramsLine.topMargin = (int)(14f*AppSettings.density);
				paramsLine.rightMargin = (int)(3f*AppSettings.density);
				paramsLine.bottomMargin = (int)(13f*AppSettings.density);
				root.findViewById(R.id.id8078).setLayoutParams(paramsLine);
			}
			((TextView)root.findViewById(R.id.set_license)).setTextSize(12f*AppSettings.density/AppSettings.spDensity);
			{
				// Same icon-plus-label row pattern, used for the report-log entry at the end of
				// the panel.
				final ImageView iv = (ImageView)root.findViewById(R.id.report_log);
				CommonUtils.refreshDensity(iv);
				iv.setPadding(0, 0,(int)(5f*AppSettings.density),0);
				final LinearLayout.LayoutParams paramsiv = (LinearLayout.LayoutParams)iv.getLayoutParams();
				paramsiv.width = LayoutParams.WRAP_CONTENT;
				paramsiv.height = (int)(38f*AppSettings.density);
				iv.setLayoutParams(paramsiv);
				TextView tv = (TextView)root.findViewById(R.id.report_log_txt);
				final LinearLayout.LayoutParams paramstv = (LinearLayout.LayoutParams)tv.getLayoutParams();
				paramstv.width = 0;
				paramstv.height = (int)(38f*AppSettings.density);
				tv.setLayoutParams(paramstv);
				tv.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
			}		
		}
	}
}
