/*
 * Rescales the views of the nest_menu_set_layout tree after inflation, turning fixed sizes into
 * pixels by multiplying them by AppSettings.density. The adjust method returns at once for any
 * other layout id. Otherwise it sizes the scroll container and its padding, then works through the
 * info text, settings group, link and sync controls and dividers in a fixed order. Each changed
 * params object is written back with setLayoutParams, and every id must exist with the type it is
 * cast to.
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
 * Holds no state; every size is recomputed from the static AppSettings fields on each call.
 */
public final class NestMenuSetStyler implements LayoutAdjuster {

	@Override
	public final void adjust(View root, int layoutId) {
		// Returning here keeps lookups from running against a tree that lacks these ids, where a
		// cast or null dereference would throw.
		if (layoutId != R.layout.nest_menu_set_layout)
			return;
		
		{
			final ScrollView scrollView = (ScrollView) root.findViewById(R.id.id8064);
			final ViewGroup.LayoutParams params = scrollView.getLayoutParams();
			// Same 186-unit panel width as nest_menu_set2_layout, 372 px at density 2.0, with the
			// height filling the parent.
			params.width = (int) (186f*AppSettings.density);
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			scrollView.setLayoutParams(params);
			
			((LinearLayout) root.findViewById(R.id.id8065)).setPadding((int)(10f*AppSettings.density), (int)(10f*AppSettings.density), (int)(5f*AppSettings.density), (int)(10f*AppSettings.density));
			{
				final TextView tv = (TextView)root.findViewById(R.id.id8066);
				tv.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
			}
		}
		
		{		
			{
				final TextView tv = (TextView)root.findViewById(R.id.newversion_info);
				// Vertical padding of 5 scaled units sits inside the text, while the 5-unit top
				// margin adds space outside it.
				tv.setPadding(0, (int)(5f*AppSettings.density), 0, (int)(5f*AppSettings.density));
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tv.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				lp.topMargin = (int)(5f*AppSettings.density);
				tv.setLayoutParams(lp);
				tv.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
			}
			
			final RectTextViewGroup group = (RectTextViewGroup) root.findViewById(R.id.set_page_settings);
			final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) group.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;
			params.topMargin = (int)(5f*AppSettings.density);
			group.setLayoutParams(params);
		
			// Full-width divider: its height comes from density2, so a value of 1.5 casts to a 1
			// px line, and the 14 and 13 unit margins space it from the rows around it.
			final LinearLayout.LayoutParams paramsL = (LinearLayout.LayoutParams) root.findViewById(R.id.id8067).getLayoutParams();
			paramsL.width = LayoutParams.MATCH_PARENT;
			paramsL.height = (int)(1f*AppSettings.density2);
			paramsL.leftMargin = (int)(3f*AppSettings.density);
			paramsL.topMargin = (int)(14f*AppSettings.density);
			paramsL.rightMargin = (int)(3f*AppSettings.density);
			paramsL.bottomMargin = (int)(13f*AppSettings.density);
			root.findViewById(R.id.id8067).setLayoutParams(paramsL);

			{
				final Button btn = (Button) root.findViewById(R.id.set_ip);
				final LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)btn.getLayoutParams();
				params2.width = LayoutParams.WRAP_CONTENT;
				params2.height = (int)(38f*AppSettings.density);
				btn.setLayoutParams(params2);
				// setTextSize(float) takes sp, so dividing the density-scaled 13 by spDensity
				// converts it to sp; equal density and spDensity pass 13.
				btn.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
			}			
			
			{
				final TextView tv = (TextView)root.findViewById(R.id.set_link_txt);
				final LinearLayout.LayoutParams paramstv = (LinearLayout.LayoutParams)tv.getLayoutParams();
				paramstv.width = LayoutParams.MATCH_PARENT;
				paramstv.height = LayoutParams.WRAP_CONTENT;
				// A 12-unit top margin separates the link label from the button above it.
				paramstv.topMargin = (int)(12f*AppSettings.density);
				tv.setLayoutParams(paramstv);
				tv.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
			}

			{
				final Button btn = (Button) root.findViewById(R.id.set_link);
				final LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)btn.getLayoutParams();
				params2.width = LayoutParams.WRAP_CONTENT;
				// The height wraps its content, unlike the fixed 38-unit height of set_ip and
				// set_unlink, and the 130-unit minimum width (195 px at density 1.5) keeps a short
				// label from shrinking the button.
				params2.height = LayoutParams.WRAP_CONTENT;
				params2.topMargin = (int)(5f*AppSettings.density);
				btn.setLayoutParams(params2);
				btn.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
				btn.setMinWidth((int)(130f*AppSettings.density));
			}
			
			((TextView)root.findViewById(R.id.set_user)).setTextSize(13f*AppSettings.density/AppSettings.spDensity);
			((TextView)root.findViewById(R.id.id8069)).setTextSize(13f*AppSettings.density/AppSettings.spDensity);
			{
				final ImageView iv = (ImageView)root.findViewById(R.id.set_auto_sync);
				CommonUtils.refreshDensity(iv);
				iv.setPadding(0, 0,(int)(5f*AppSettings.density),0);
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)iv.getLayoutParams();
				params2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				params2.height = (int)(38f*AppSettings.density);
				iv.setLayoutParams(params2);
				// This label only gets a text size; its layout params stay as inflated, unlike the
				// label rows of the set2 panel.
				TextView tv = (TextView)root.findViewById(R.id.set_auto_sync_txt);
				tv.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
			}
			{
				final Button btn = (Button) root.findViewById(R.id.set_unlink);
				final LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)btn.getLayoutParams();
				params2.width = LayoutParams.WRAP_CONTENT;
				params2.height = (int)(38f*AppSettings.density);
				params2.rightMargin = (int)(5f*AppSettings.density);
				btn.setLayoutParams(params2);
				// The maximum width of 83 scaled units (166 px at density 2.0) keeps a long label
				// from widening the button, and the 5-unit right margin holds it off the edge.
				btn.setMaxWidth((int)(83f*AppSettings.density));
				btn.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
	
			}
			
			{
				// Last divider, with the same geometry as id8067, above the app info text.
				final LinearLayout.LayoutParams paramsLine = (LinearLayout.LayoutParams) root.findViewById(R.id.id8077).getLayoutParams();
				paramsLine.width = LayoutParams.MATCH_PARENT;
				paramsLine.height = (int)(1f*AppSettings.density2);
				paramsLine.leftMargin = (int)(3f*AppSettings.density);
				paramsLine.topMargin = (int)(14f*AppSettings.density);
				paramsLine.rightMargin = (int)(3f*AppSettings.density);
				paramsLine.bottomMargin = (int)(13f*AppSettings.density);
				root.findViewById(R.id.id8077).setLayoutParams(paramsLine);
			}
			((TextView)root.findViewById(R.id.app_info)).setTextSize(13f*AppSettings.density/AppSettings.spDensity);		
		}
	}
}
