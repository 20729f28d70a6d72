/*
 * Sizes the widgets of the paint menu layout in pixels computed from DENSITY, so a view inflated
 * from R.layout.nest_menu_paint_layout keeps the same physical proportions on any screen. adjust
 * looks each widget up by id, edits its existing layout params or padding, and hands them back
 * with setLayoutParams so the new size is applied. The menu is a scrolling column of five rows
 * (shape, grid, fill, smoothing, cp_palm), each with an icon and a label, and the first three also
 * have a strip of small brush icons. Each lookup must find its widget in the given view, because a
 * missing id fails on the first dereference.
 */
package com.selrara.fiinote.layout;

import static com.selrara.fiinote.config.AppSettings.DENSITY;
import static com.selrara.fiinote.config.AppSettings.SPDENSITY;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class PaintMenuBinder implements LayoutAdjuster {

	@Override
	public final void adjust(View view, int layoutId) {
		
		// Both holders are reassigned for each widget, and no value carries over from one step to
		// the next.
		LayoutParams pm1,pm2;
		
		// Any other layout id leaves the view untouched, so the method can be called for every
		// inflated layout.
		if(layoutId==R.layout.nest_menu_paint_layout)
		{
			ScrollView sl = (ScrollView)view.findViewById(R.id.id8156);
			pm1=sl.getLayoutParams();
			// The (int) cast truncates: with DENSITY 1.5 the column is 279 px wide, and with 2.75
			// it is 511 px (2.75*186 = 511.5).
			pm1.width=(int)(DENSITY*186);
			pm1.height=LayoutParams.MATCH_PARENT;
			sl.setLayoutParams(pm1);
			
			LinearLayout ll = (LinearLayout)view.findViewById(R.id.id8157);
			// Padding is 10 dp on the left and top, 5 dp on the right and none at the bottom.
			ll.setPadding((int)(DENSITY*10), (int)(DENSITY*10), (int)(DENSITY*5), 0);
			
			TextView txt = (TextView) view.findViewById(R.id.id8158);
			// setTextSize(float) reads its argument as sp, so the pixel size 13*DENSITY is first
			// divided by SPDENSITY; with DENSITY 2 and SPDENSITY 2 the text is set to 13 sp.
			txt.setTextSize(DENSITY*13/SPDENSITY);
			
			ll = (LinearLayout)view.findViewById(R.id.shape_bar);
			// The casts below need the row's parent to be a LinearLayout, or they throw
			// ClassCastException; the 8 dp side margins inset the row from the column's edges.
			pm2=ll.getLayoutParams();
			pm2.width=LayoutParams.MATCH_PARENT;
			pm2.height=LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)pm2).leftMargin=(int)(DENSITY*8);
			((LinearLayout.LayoutParams)pm2).rightMargin=(int)(DENSITY*8);
			ll.setLayoutParams(pm2);
			
			ImageView img =(ImageView)view.findViewById(R.id.shape);
			// The padding and size set after this call are the last ones written for this icon.
			CommonUtils.refreshDensity(img);
			// Only a 5 dp right padding, which separates the icon from its label.
			img.setPadding(0, 0, (int)(DENSITY*5), 0);
			pm2=img.getLayoutParams();
			pm2.width=LayoutParams.WRAP_CONTENT;
			// The 38 dp height matches the label's height below, so the icon and its text share
			// one row height (57 px at DENSITY 1.5).
			pm2.height=(int)(DENSITY*38);
			img.setLayoutParams(pm2);
			
			txt = (TextView) view.findViewById(R.id.shape_txt);
			pm2=txt.getLayoutParams();
			// In a LinearLayout row, a zero width gets space only through layout weight, so the
			// label's width comes from the row's weighting and not from its text.
			pm2.width=0;
			pm2.height=(int)(DENSITY*38);
			txt.setLayoutParams(pm2);
			txt.setTextSize(DENSITY*13/SPDENSITY);
			
			ll = (LinearLayout)view.findViewById(R.id.shape_brushes);
			pm2=ll.getLayoutParams();
			pm2.width=LayoutParams.WRAP_CONTENT;
			// The strip is 20 dp tall to fit its 20 dp icons, and its 27 dp left margin indents it
			// under the row above.
			pm2.height=(int)(DENSITY*20);
			((LinearLayout.LayoutParams)pm2).leftMargin=(int)(DENSITY*27);
			((LinearLayout.LayoutParams)pm2).rightMargin=(int)(DENSITY*12);
			ll.setLayoutParams(pm2);
			
			img = (ImageView)view.findViewById(R.id.shape_b1);
			pm1=img.getLayoutParams();
			// Each brush icon is a 20 dp square; the shape strip has one, the grid strip four and
			// the fill strip two.
			pm1.width=(int)(DENSITY*20);
			pm1.height=(int)(DENSITY*20);
			img.setLayoutParams(pm1);
			
			// The grid row repeats the shape row's icon, label and brush-strip sizing with its own
			// ids; the fill, smoothing and cp_palm rows follow the same pattern.
			ll = (LinearLayout)view.findViewById(R.id.grid_container_bar);
			pm2=ll.getLayoutParams();
			pm2.width=LayoutParams.MATCH_PARENT;
			pm2.height=LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)pm2).leftMargin=(int)(DENSITY*8);
			((LinearLayout.LayoutParams)pm2).rightMargin=(int)(DENSITY*8);
			ll.setLayoutParams(pm2);
			
			img =(ImageView)view.findViewById(R.id.grid_container_check);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int)(DENSITY*5), 0);
			pm2=img.getLayoutParams();
			pm2.width=LayoutParams.WRAP_CONTENT;
			pm2.height=(int)(DENSITY*38);
			img.setLayoutParams(pm2);
			
			txt = (TextView) view.findViewById(R.id.grid_container_check_txt);
			pm2=txt.getLayoutParams();
			pm2.width=0;
			pm2.height=(int)(DENSITY*38);
			txt.setLayoutParams(pm2);
			txt.setTextSize(DENSITY*13/SPDENSITY);
			
			ll = (LinearLayout)view.findViewById(R.id.grid_brushes);
			pm2=ll.getLayoutParams();
			pm2.width=LayoutParams.WRAP_CONTENT;
			pm2.height=(int)(DENSITY*20);
			((LinearLayout.LayoutParams)pm2).leftMargin=(int)(DENSITY*27);
			((LinearLayout.LayoutParams)pm2).rightMargin=(int)(DENSITY*12);
			ll.setLayoutParams(pm2);
			
			img = (ImageView)view.findViewById(R.id.grid_b1);
			pm1=img.getLayoutParams();
			pm1.width=(int)(DENSITY*20);
			pm1.height=(int)(DENSITY*20);
			img.setLayoutParams(pm1);
			
			img = (ImageView)view.findViewById(R.id.grid_b2);
			pm1=img.getLayoutParams();
			pm1.width=(int)(DENSITY*20);
			pm1.height=(int)(DENSITY*20);
			img.setLayoutParams(pm1);
			
			img = (ImageView)view.findViewById(R.id.grid_b3);
			pm1=img.getLayoutParams();
			pm1.width=(int)(DENSITY*20);
			pm1.height=(int)(DENSITY*20);
			img.setLayoutParams(pm1);
			
			img = (ImageView)view.findViewById(R.id.grid_b4);
			pm1=img.getLayoutParams();
			pm1.width=(int)(DENSITY*20);
			pm1.height=(int)(DENSITY*20);
			img.setLayoutParams(pm1);
			
			ll = (LinearLayout)view.findViewById(R.id.fill_bar);
			pm2=ll.getLayoutParams();
			pm2.width=LayoutParams.MATCH_PARENT;
			pm2.height=LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)pm2).leftMargin=(int)(DENSITY*8);
			((LinearLayout.LayoutParams)pm2).rightMargin=(int)(DENSITY*8);
			ll.setLayoutParams(pm2);
			
			img =(ImageView)view.findViewById(R.id.no_fill_check);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int)(DENSITY*5), 0);
			pm2=img.getLayoutParams();
			pm2.width=LayoutParams.WRAP_CONTENT;
			pm2.height=(int)(DENSITY*38);
			img.setLayoutParams(pm2);
			
			txt = (TextView) view.findViewById(R.id.no_fill_txt);
			pm2=txt.getLayoutParams();
			pm2.width=0;
			pm2.height=(int)(DENSITY*38);
			txt.setLayoutParams(pm2);
			txt.setTextSize(DENSITY*13/SPDENSITY);
			
			ll = (LinearLayout)view.findViewById(R.id.fill_brushes);
			pm2=ll.getLayoutParams();
			pm2.width=LayoutParams.WRAP_CONTENT;
			pm2.height=(int)(DENSITY*20);
			((LinearLayout.LayoutParams)pm2).leftMargin=(int)(DENSITY*27);
			((LinearLayout.LayoutParams)pm2).rightMargin=(int)(DENSITY*12);
			ll.setLayoutParams(pm2);
			
			img = (ImageView)view.findViewById(R.id.fill_b1);
			pm1=img.getLayoutParams();
			pm1.width=(int)(DENSITY*20);
			pm1.height=(int)(DENSITY*20);
			img.setLayoutParams(pm1);
			
			img = (ImageView)view.findViewById(R.id.fill_b2);
			pm1=img.getLayoutParams();
			pm1.width=(int)(DENSITY*20);
			pm1.height=(int)(DENSITY*20);
			img.setLayoutParams(pm1);
			
			// The smoothing and cp_palm rows have only an icon and a label, with no brush strip.
			ll = (LinearLayout)view.findViewById(R.id.smoothing_bar);
			pm2=ll.getLayoutParams();
			pm2.width=LayoutParams.MATCH_PARENT;
			pm2.height=LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)pm2).leftMargin=(int)(DENSITY*8);
			((LinearLayout.LayoutParams)pm2).rightMargin=(int)(DENSITY*8);
			ll.setLayoutParams(pm2);
			
			img =(ImageView)view.findViewById(R.id.smoothing);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int)(DENSITY*5), 0);
			pm2=img.getLayoutParams();
			pm2.width=LayoutParams.WRAP_CONTENT;
			pm2.height=(int)(DENSITY*38);
			img.setLayoutParams(pm2);
			
			txt = (TextView) view.findViewById(R.id.smoothing_txt);
			pm2=txt.getLayoutParams();
			pm2.width=0;
			pm2.height=(int)(DENSITY*38);
			txt.setLayoutParams(pm2);
			txt.setTextSize(DENSITY*13/SPDENSITY);
			
			ll = (LinearLayout)view.findViewById(R.id.cp_palm_bar);
			pm2=ll.getLayoutParams();
			pm2.width=LayoutParams.MATCH_PARENT;
			pm2.height=LayoutParams.WRAP_CONTENT;
			((LinearLayout.LayoutParams)pm2).leftMargin=(int)(DENSITY*8);
			((LinearLayout.LayoutParams)pm2).rightMargin=(int)(DENSITY*8);
			ll.setLayoutParams(pm2);
			
			// The last row is sized the same way, and its label gets the same 13*DENSITY text size
			// as the others.
			img =(ImageView)view.findViewById(R.id.cp_palm);
			CommonUtils.refreshDensity(img);
			img.setPadding(0, 0, (int)(DENSITY*5), 0);
			pm2=img.getLayoutParams();
			pm2.width=LayoutParams.WRAP_CONTENT;
			pm2.height=(int)(DENSITY*38);
			img.setLayoutParams(pm2);
			
			txt = (TextView) view.findViewById(R.id.cp_palm_txt);
			pm2=txt.getLayoutParams();
			pm2.width=0;
			pm2.height=(int)(DENSITY*38);
			txt.setLayoutParams(pm2);
			txt.setTextSize(DENSITY*13/SPDENSITY);
		}
	}
}
