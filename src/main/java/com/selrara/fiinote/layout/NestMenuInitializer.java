/*
 * Resizes the views of the nest_menu_bg_layout resource to fixed density-scaled dimensions when
 * adjust receives that resource id, and leaves any other layout untouched. Each view is looked up
 * by id and cast to a concrete type, so every id must exist with that type. Otherwise the lookup
 * returns null and the first call on it throws NullPointerException, or the cast throws
 * ClassCastException. Sizes are written as dp-like constants multiplied by AppSettings.density and
 * truncated to whole pixels.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class NestMenuInitializer implements LayoutAdjuster
{
	@Override
	public final void adjust(View layout, int resource) 
	{
		// The resource id is the only selector, so calling this with any other layout is a no-op.
		if ( resource == R.layout.nest_menu_bg_layout )
		{	
			LinearLayout root = (LinearLayout)layout.findViewById( R.id.id8125 );
			{
				ViewGroup.LayoutParams p = root.getLayoutParams();
				// At density 2.0 the column is 372 px wide. At 1.5 it is 279 px; the int cast
				// truncates any fraction. A height of -1 is MATCH_PARENT.
				p.width = (int)(186 * AppSettings.density);
				p.height = -1;
				root.setLayoutParams( p );
			}
			root = (LinearLayout)layout.findViewById( R.id.id8123 );
			// Padding is 10 left, 10 top, 5 right and 0 bottom, each scaled by density.
			root.setPadding( (int)(10 * AppSettings.density), (int)(AppSettings.density * 10), (int)(AppSettings.density * 5), 0 );
			
			TextView text = (TextView)layout.findViewById( R.id.id8126 );
			// setTextSize(float) reads its argument as sp, so the pixel target 13 * density is
			// divided by spDensity first. With density 2 and spDensity 2 the argument is 13.
			text.setTextSize( AppSettings.density * 13 / AppSettings.spDensity );
			
			// Buttons are TextView subclasses, so the same variable is reused. The
			// LinearLayout.LayoutParams cast requires each button's parent to be a LinearLayout.
			// Width -2 is WRAP_CONTENT, and the fixed height is 38 scaled units, 76 px at density
			// 2.
			text = (Button)layout.findViewById( R.id.gallery );
			{
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)text.getLayoutParams();
				p.width = -2;
				p.height = (int)(AppSettings.density * 38);
				text.setLayoutParams( p );
			}
			text.setTextSize( AppSettings.density * 13 / AppSettings.spDensity );
			// The camera button gets the same wrap-content width, 38-unit height and text size as
			// gallery.
			text = (Button)layout.findViewById( R.id.camera );
			{
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)text.getLayoutParams();
				p.width = -2;
				p.height = (int)(AppSettings.density * 38);
				text.setLayoutParams( p );
			}
			text.setTextSize( AppSettings.density * 13 / AppSettings.spDensity );
			// The file button gets the same sizing as gallery and camera.
			text = (Button)layout.findViewById( R.id.file );
			{
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)text.getLayoutParams();
				p.width = -2;
				p.height = (int)(AppSettings.density * 38);
				text.setLayoutParams( p );
			}
			text.setTextSize( AppSettings.density * 13 / AppSettings.spDensity );
			// The no_image button gets the same sizing as the other three.
			text = (Button)layout.findViewById( R.id.no_image );
			{
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)text.getLayoutParams();
				p.width = -2;
				p.height = (int)(AppSettings.density * 38);
				text.setLayoutParams( p );
			}
			text.setTextSize( AppSettings.density * 13 / AppSettings.spDensity );
			View divider = layout.findViewById( R.id.id8127 );
			{
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)divider.getLayoutParams();
				p.width = -1;
				// The divider height uses density2 rather than density. Truncation means a
				// density2 below 1.0 gives a height of 0 px.
				p.height = (int)(1.0f * AppSettings.density2);
				// The horizontal insets are 3 units on each side. The vertical space is slightly
				// uneven, 14 above and 13 below.
				p.leftMargin = (int)(AppSettings.density * 3);
				p.topMargin = (int)(AppSettings.density * 14);
				p.rightMargin = (int)(AppSettings.density * 3);
				p.bottomMargin = (int)(AppSettings.density * 13);
				divider.setLayoutParams( p );
			}
			root = (LinearLayout)layout.findViewById( R.id.id8124 );
			// This container takes the same left and right padding as id8123 but no top padding.
			root.setPadding( (int)(10 * AppSettings.density), 0, (int)(AppSettings.density * 5), 0 );
			{
				// Every thumbnail gets 4 units of padding on all sides and a 115 by 135 box, which
				// is 230 by 270 px at density 2.
				ImageView img = (ImageView)layout.findViewById( R.id.bg_wyellow );
				
				img.setPadding( (int)(AppSettings.density * 4), (int)(AppSettings.density * 4), (int)(4 * AppSettings.density), (int)(AppSettings.density * 4) );
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)img.getLayoutParams();
				p.width = (int)(AppSettings.density * 115);
				p.height = (int)(AppSettings.density * 135);
				// Only some thumbnails receive this 10-unit top margin. bg_green, bg_blue and
				// bg_t1_r skip it and keep the margin they were inflated with.
				p.topMargin = (int)(AppSettings.density * 10);
				img.setLayoutParams( p );
			}
			{
				ImageView img = (ImageView)layout.findViewById( R.id.bg_wblue );
				img.setPadding( (int)(AppSettings.density * 4), (int)(AppSettings.density * 4), (int)(4 * AppSettings.density), (int)(AppSettings.density * 4) );
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)img.getLayoutParams();
				p.width = (int)(AppSettings.density * 115);
				p.height = (int)(AppSettings.density * 135);
				p.topMargin = (int)(AppSettings.density * 10);
				img.setLayoutParams( p );
			}
			{
				ImageView img = (ImageView)layout.findViewById( R.id.bg_green );
				// This and bg_blue are the only thumbnails passed to CommonUtils.refreshDensity,
				// and the call comes before their padding is set.
				CommonUtils.refreshDensity( img );
				img.setPadding( (int)(AppSettings.density * 4), (int)(AppSettings.density * 4), (int)(4 * AppSettings.density), (int)(AppSettings.density * 4) );
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)img.getLayoutParams();
				p.width = (int)(AppSettings.density * 115);
				p.height = (int)(AppSettings.density * 135);
				// No topMargin is written here, unlike bg_wyellow and bg_wblue.
				img.setLayoutParams( p );
			}
			{
				ImageView img = (ImageView)layout.findViewById( R.id.bg_blue );
				CommonUtils.refreshDensity( img );
				img.setPadding( (int)(AppSettings.density * 4), (int)(AppSettings.density * 4), (int)(4 * AppSettings.density), (int)(AppSettings.density * 4) );
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)img.getLayoutParams();
				p.width = (int)(AppSettings.density * 115);
				p.height = (int)(AppSettings.density * 135);
				img.setLayoutParams( p );
			}
			{
				ImageView img = (ImageView)layout.findViewById( R.id.bg_paper );
				img.setPadding( (int)(AppSettings.density * 4), (int)(AppSettings.density * 4), (int)(4 * AppSettings.density), (int)(AppSettings.density * 4) );
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)img.getLayoutParams();
				p.width = (int)(AppSettings.density * 115);
				p.height = (int)(AppSettings.density * 135);
				p.topMargin = (int)(AppSettings.density * 10);
				img.setLayoutParams( p );
			}
			{
				ImageView img = (ImageView)layout.findViewById( R.id.bg_pic );
				img.setPadding( (int)(AppSettings.density * 4), (int)(AppSettings.density * 4), (int)(4 * AppSettings.density), (int)(AppSettings.density * 4) );
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)img.getLayoutParams();
				p.width = (int)(AppSettings.density * 115);
				p.height = (int)(AppSettings.density * 135);
				p.topMargin = (int)(AppSettings.density * 10);
				img.setLayoutParams( p );
			}
			{
				// bg_t1_r gets no top margin, while bg_t2_r through bg_t4_r each get 10 units.
				ImageView img = (ImageView)layout.findViewById( R.id.bg_t1_r );
				img.setPadding( (int)(AppSettings.density * 4), (int)(AppSettings.density * 4), (int)(4 * AppSettings.density), (int)(AppSettings.density * 4) );
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)img.getLayoutParams();
				p.width = (int)(AppSettings.density * 115);
				p.height = (int)(AppSettings.density * 135);
				img.setLayoutParams( p );
			}
			{
				ImageView img = (ImageView)layout.findViewById( R.id.bg_t2_r );
				img.setPadding( (int)(AppSettings.density * 4), (int)(AppSettings.density * 4), (int)(4 * AppSettings.density), (int)(AppSettings.density * 4) );
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)img.getLayoutParams();
				p.width = (int)(AppSettings.density * 115);
				p.height = (int)(AppSettings.density * 135);
				p.topMargin = (int)(AppSettings.density * 10);
				img.setLayoutParams( p );
			}
			{
				ImageView img = (ImageView)layout.findViewById( R.id.bg_t3_r );
				img.setPadding( (int)(AppSettings.density * 4), (int)(AppSettings.density * 4), (int)(4 * AppSettings.density), (int)(AppSettings.density * 4) );
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)img.getLayoutParams();
				p.width = (int)(AppSettings.density * 115);
				p.height = (int)(AppSettings.density * 135);
				p.topMargin = (int)(AppSettings.density * 10);
				img.setLayoutParams( p );
			}
			{
				ImageView img = (ImageView)layout.findViewById( R.id.bg_t4_r );
				img.setPadding( (int)(AppSettings.density * 4), (int)(AppSettings.density * 4), (int)(4 * AppSettings.density), (int)(AppSettings.density * 4) );
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)img.getLayoutParams();
				p.width = (int)(AppSettings.density * 115);
				p.height = (int)(AppSettings.density * 135);
				p.topMargin = (int)(AppSettings.density * 10);
				img.setLayoutParams( p );
			}
		}
	}
}
