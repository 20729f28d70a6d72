/*
 * Applies the same in-place resizing to the template menu: adjust acts only for the
 * nest_menu_template_layout id. It fixes the scroll view width and the container padding, then
 * each button's height and text size, all scaled by AppSettings.density, with density2 for the
 * single divider line. Each view is looked up by id, and its existing LayoutParams are edited and
 * written back, so XML settings not touched here, such as weights, remain. The casts to
 * LinearLayout.LayoutParams require these views to sit directly in LinearLayouts.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

// Scales the views of the template menu layout to the current screen density.
public final class TemplateMenuLayout implements LayoutAdjuster{

	@Override
	public final void adjust(View mview, int rsrc)
	{
		// Any other layout id leaves the view untouched.
		if(rsrc==R.layout.nest_menu_template_layout)
		{
			LinearLayout.LayoutParams lp2;
			ViewGroup.LayoutParams lp;
			
			// The column is 200 units wide, for example 400 px at density 2, and fills the
			// parent's height.
			ScrollView h = ((ScrollView)mview.findViewById(R.id.id8151));
			lp=h.getLayoutParams();
			lp.width= (int)(200*AppSettings.density);
			lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
			h.setLayoutParams(lp);
			
			LinearLayout leo=(LinearLayout)mview.findViewById(R.id.id8152);
			// The bottom padding is zero here, where the smile menu's container gets 50 units.
			leo.setPadding((int)(10*AppSettings.density), (int)(10*AppSettings.density), (int)(5*AppSettings.density), 0);
			
			TextView textView8153=(TextView)mview.findViewById(R.id.id8153);
			textView8153.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			// Each button gets a fixed 38-unit height, with width set per button to wrap its text
			// or match the parent.
			Button newPage=(Button)mview.findViewById(R.id.new_page);
			lp2=(LinearLayout.LayoutParams)newPage.getLayoutParams();
			lp2.width =ViewGroup.LayoutParams.WRAP_CONTENT;
			lp2.height=(int)(38*AppSettings.density);
			newPage.setLayoutParams(lp2);
			newPage.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			

			Button saveTemplate=(Button)mview.findViewById(R.id.template2page);
			lp2=(LinearLayout.LayoutParams)saveTemplate.getLayoutParams();
			lp2.width =ViewGroup.LayoutParams.MATCH_PARENT;
			lp2.height=(int)(38*AppSettings.density);
			saveTemplate.setLayoutParams(lp2);
			saveTemplate.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			// set_as_default only gets its text size; its layout params stay as inflated.
			Button setAsDefault=(Button)mview.findViewById(R.id.set_as_default);
			setAsDefault.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			
			Button saveAsBackground=(Button)mview.findViewById(R.id.rename);
			lp2=(LinearLayout.LayoutParams)saveAsBackground.getLayoutParams();
			lp2.width =ViewGroup.LayoutParams.WRAP_CONTENT;
			lp2.height=(int)(38*AppSettings.density);
			saveAsBackground.setLayoutParams(lp2);
			saveAsBackground.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			
			Button setAsTextBackground=(Button)mview.findViewById(R.id.remove);
			lp2=(LinearLayout.LayoutParams)setAsTextBackground.getLayoutParams();
			lp2.width =ViewGroup.LayoutParams.WRAP_CONTENT;
			lp2.height=(int)(38*AppSettings.density);
			setAsTextBackground.setLayoutParams(lp2);
			setAsTextBackground.setTextSize(13*AppSettings.density/AppSettings.spDensity);

			Button saveAsNeighborDefaultBackground=(Button)mview.findViewById(R.id.remove_all_templates);
			lp2=(LinearLayout.LayoutParams)saveAsNeighborDefaultBackground.getLayoutParams();
			lp2.width =ViewGroup.LayoutParams.MATCH_PARENT;
			lp2.height=(int)(38*AppSettings.density);
			saveAsNeighborDefaultBackground.setLayoutParams(lp2);
			saveAsNeighborDefaultBackground.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			
			// The divider is one density2 unit thick, with 14 and 13-unit margins above and below
			// and 3 units on each side.
			View sv2=(View)mview.findViewById(R.id.id8154);
			lp2=(LinearLayout.LayoutParams)sv2.getLayoutParams();
			lp2.width=ViewGroup.LayoutParams.MATCH_PARENT;
			lp2.height=(int)(1*AppSettings.density2);
			lp2.leftMargin=(int)(3*AppSettings.density);
			lp2.topMargin=(int)(14*AppSettings.density);
			lp2.rightMargin=(int)(3*AppSettings.density);
			lp2.bottomMargin=(int)(13*AppSettings.density);
			sv2.setLayoutParams(lp2);
			

			TextView saveImageAsTexture=(TextView)mview.findViewById(R.id.help_template);
			// help_template wraps its height to its text and keeps 6-unit margins above and below.
			saveImageAsTexture.setPadding((int)(3*AppSettings.density), 0, (int)(3*AppSettings.density), 0);
			lp2=(LinearLayout.LayoutParams)saveImageAsTexture.getLayoutParams();
			lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			lp2.topMargin=(int)(6*AppSettings.density);
			lp2.bottomMargin=(int)(6*AppSettings.density);
			saveImageAsTexture.setLayoutParams(lp2);
			saveImageAsTexture.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			
			Button loadTemplate=(Button)mview.findViewById(R.id.tpl_addjpg);
			lp2=(LinearLayout.LayoutParams)loadTemplate.getLayoutParams();
			// tpl_addjpg and tpl_addpdf both take width 0, so their widths come from the
			// layout_weight values left in place on their params.
			lp2.width =0;
			lp2.height=(int)(38*AppSettings.density);
			loadTemplate.setLayoutParams(lp2);
			loadTemplate.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			

			Button loadPdfTemplate=(Button)mview.findViewById(R.id.tpl_addpdf);
			lp2=(LinearLayout.LayoutParams)loadPdfTemplate.getLayoutParams();
			lp2.width =0;
			lp2.height=(int)(38*AppSettings.density);
			loadPdfTemplate.setLayoutParams(lp2);
			loadPdfTemplate.setTextSize(13*AppSettings.density/AppSettings.spDensity);
			
			
			// page2template spans the full width at the standard 38-unit height; at density 1.5
			// that is 57 px.
			Button page2template=(Button)mview.findViewById(R.id.page2template);
			lp2=(LinearLayout.LayoutParams)page2template.getLayoutParams();
			lp2.width =ViewGroup.LayoutParams.MATCH_PARENT;
			lp2.height=(int)(38*AppSettings.density);
			page2template.setLayoutParams(lp2);
			page2template.setTextSize(13*AppSettings.density/AppSettings.spDensity);
		
			}
		
	}

}
