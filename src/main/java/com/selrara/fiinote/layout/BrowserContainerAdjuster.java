/*
 * Resizes the views of the browser container layout after inflation, but only when adjust is given
 * R.layout.browser_container_layout. It first hands root to CategoryBarSizer and scrolls
 * basePageRoot. It then visits each named child in turn: it reads the child's current layout
 * params, overwrites width, height, margins or padding with a fixed number times
 * AppSettings.density, and writes them back. Text sizes use the same number times density, divided
 * by AppSettings.spDensity. Every lookup must find a view of the cast type, so the XML and this
 * code have to change together.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.browser.TopBarLayout;
import com.selrara.fiinote.category.BackEditText;
import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.commonviews.SimpleScrollFrameLayout;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

/**
 * Has no fields, so one instance can size any number of inflated roots.
 */
public final class BrowserContainerAdjuster implements LayoutAdjuster {

	@Override
	public void adjust(View root, int id) {
		// Any other layout id leaves root untouched.
		if (id==R.layout.browser_container_layout) {
			
			new CategoryBarSizer();
			// The category bar gets the same root and is sized before any view below.
			CategoryBarSizer.adjustCategoryBar(root);	

			
			((SimpleScrollFrameLayout)root.findViewById(R.id.basePageRoot)).scrollTo((int)(5*AppSettings.density),0);

			ImageView v6=(ImageView) root.findViewById(R.id.id8197);
			// Changing the params object alone does not trigger a relayout, so each block ends
			// with setLayoutParams.
			ViewGroup.LayoutParams ll6=v6.getLayoutParams();
			// The int cast truncates, so at density 1.5 this width is 22.5, stored as 22 pixels.
			ll6.width=(int)(15*AppSettings.density);
			ll6.height=(int)(-10*AppSettings.density);
			v6.setLayoutParams(ll6);		
			
			ImageView v12=(ImageView) root.findViewById(R.id.id8198);
			ViewGroup.LayoutParams ll12=v12.getLayoutParams();
			ll12.width=(int)(15*AppSettings.density);
			ll12.height=0;
			v12.setLayoutParams(ll12);		
			
			RelativeLayout v3=(RelativeLayout) root.findViewById(R.id.id8205);
			ViewGroup.LayoutParams ll3=v3.getLayoutParams();
			ll3.width=ViewGroup.LayoutParams.MATCH_PARENT;
			// At density 2.0 this row is 124 pixels tall.
			ll3.height=(int)(62*AppSettings.density);
			v3.setLayoutParams(ll3);				

			//标题
			SimpleTextView v4=(SimpleTextView) root.findViewById(R.id.browser_title);
			// Casting to RelativeLayout.LayoutParams requires the title's parent to be a
			// RelativeLayout, or a ClassCastException is thrown.
			RelativeLayout.LayoutParams ll4=(RelativeLayout.LayoutParams) v4.getLayoutParams();
			ll4.width=ViewGroup.LayoutParams.MATCH_PARENT;
			ll4.height=(int)(20*AppSettings.density);
			v4.setLayoutParams(ll4);			
			
			LinearLayout secondLine=(LinearLayout) root.findViewById(R.id.browser_second_line_another_root);
			RelativeLayout.LayoutParams llThis=(RelativeLayout.LayoutParams) secondLine.getLayoutParams();
			llThis.width=ViewGroup.LayoutParams.MATCH_PARENT;
			llThis.height=ViewGroup.LayoutParams.MATCH_PARENT;
			// Fills the parent but leaves 15 density units free below. secondLineRoot,
			// browser_second_line_3_root and brs_toolbar2 get the same settings further down.
			llThis.bottomMargin=(int)(15*AppSettings.density);
			secondLine.setLayoutParams(llThis);
			
			AddBtn addBtn=(AddBtn) root.findViewById(R.id.browser_add_another);
			LinearLayout.LayoutParams addbtnParam=(LinearLayout.LayoutParams) addBtn.getLayoutParams();
			// At 42 units, the add button is narrower than the 49-unit icon buttons below.
			addbtnParam.width=(int)(42*AppSettings.density);
			addbtnParam.height=ViewGroup.LayoutParams.MATCH_PARENT;
			addBtn.setLayoutParams(addbtnParam);
				
			TextView sellAll=(TextView) root.findViewById(R.id.selectAll);
			sellAll.setPadding((int)(5*AppSettings.density),0,0,0);
			// TextView.setTextSize(float) takes sp, so dividing by spDensity cancels the
			// platform's sp scaling as far as spDensity matches it. That leaves roughly 16 times
			// density pixels.
			sellAll.setTextSize((16*AppSettings.density)/AppSettings.spDensity);
			
			ImageView delBtn=(ImageView) root.findViewById(R.id.menuDel);
			LinearLayout.LayoutParams lliv1=(LinearLayout.LayoutParams) delBtn.getLayoutParams();
			// Every icon button in these rows gets 49 units of width and the full row height; at
			// density 3.0 that is 147 pixels.
			lliv1.width=(int)(49*AppSettings.density);
			lliv1.height=ViewGroup.LayoutParams.MATCH_PARENT;
			delBtn.setLayoutParams(lliv1);

			ImageView highlightBtn=(ImageView) root.findViewById(R.id.menuHighlight);
			LinearLayout.LayoutParams lliv2=(LinearLayout.LayoutParams) highlightBtn.getLayoutParams();
			lliv2.width=(int)(49*AppSettings.density);
			lliv2.height=ViewGroup.LayoutParams.MATCH_PARENT;
			highlightBtn.setLayoutParams(lliv2);	
			
			ImageView shareBtn2=(ImageView) root.findViewById(R.id.menuShare2);
			LinearLayout.LayoutParams lliv4=(LinearLayout.LayoutParams) shareBtn2.getLayoutParams();
			lliv4.width=(int)(49*AppSettings.density);
			lliv4.height=ViewGroup.LayoutParams.MATCH_PARENT;
			shareBtn2.setLayoutParams(lliv4);				
			
			ImageView shareBtn=(ImageView) root.findViewById(R.id.menuShare);
			LinearLayout.LayoutParams lliv=(LinearLayout.LayoutParams) shareBtn.getLayoutParams();
			lliv.width=(int)(49*AppSettings.density);
			lliv.height=ViewGroup.LayoutParams.MATCH_PARENT;
			shareBtn.setLayoutParams(lliv);		
			
			TopBarLayout secondLineRoot=(TopBarLayout) root.findViewById(R.id.browser_second_line_root);
			// llThis now points at a different params object; the earlier one was already applied
			// to secondLine.
			llThis=(RelativeLayout.LayoutParams) secondLineRoot.getLayoutParams();
			llThis.width=ViewGroup.LayoutParams.MATCH_PARENT;
			llThis.height=ViewGroup.LayoutParams.MATCH_PARENT;
			llThis.bottomMargin=(int)(15*AppSettings.density);
			secondLineRoot.setLayoutParams(llThis);			
			
			TextView categoryBtn=(TextView) root.findViewById(R.id.menuCategory);
			// Right padding of 13 units plus a 15-unit right margin set below keeps the label off
			// the row edge.
			categoryBtn.setPadding(0, 0, (int)(13*AppSettings.density),0);
			FrameLayout.LayoutParams flParam=(FrameLayout.LayoutParams) categoryBtn.getLayoutParams();
			flParam.width=ViewGroup.LayoutParams.WRAP_CONTENT;
			flParam.height=ViewGroup.LayoutParams.MATCH_PARENT;
			flParam.rightMargin=(int)(15*AppSettings.density);
			categoryBtn.setLayoutParams(flParam);
			categoryBtn.setTextSize((17*AppSettings.density)/AppSettings.spDensity);
			// The gap between the label text and its compound drawable also scales with density.
			categoryBtn.setCompoundDrawablePadding((int)(5*AppSettings.density));
			
			TextView sellAllCategory=(TextView) root.findViewById(R.id.menuCategory_select);
			sellAllCategory.setPadding((int)(10*AppSettings.density),0,0,0);
			sellAllCategory.setTextSize((16*AppSettings.density)/AppSettings.spDensity);
			
			ImageView chooseBtn=(ImageView) root.findViewById(R.id.menuFind);
			ViewGroup.LayoutParams ll8=chooseBtn.getLayoutParams();
			ll8.width=(int)(49*AppSettings.density);
			ll8.height=ViewGroup.LayoutParams.MATCH_PARENT;
			chooseBtn.setLayoutParams(ll8);	
			
			ImageView histroyBtn=(ImageView) root.findViewById(R.id.createday);
			ViewGroup.LayoutParams ll7=histroyBtn.getLayoutParams();
			ll7.width=(int)(49*AppSettings.density);
			ll7.height=ViewGroup.LayoutParams.MATCH_PARENT;
			histroyBtn.setLayoutParams(ll7);	
			
			ImageView optionsBtn=(ImageView) root.findViewById(R.id.menuOther);
			ViewGroup.LayoutParams ll5=optionsBtn.getLayoutParams();
			ll5.width=(int)(49*AppSettings.density);
			ll5.height=ViewGroup.LayoutParams.MATCH_PARENT;
			optionsBtn.setLayoutParams(ll5);	
				
			LinearLayout secondLineRoot3=(LinearLayout) root.findViewById(R.id.browser_second_line_3_root);
			RelativeLayout.LayoutParams llThis3=(RelativeLayout.LayoutParams) secondLineRoot3.getLayoutParams();
			llThis3.width=ViewGroup.LayoutParams.MATCH_PARENT;
			llThis3.height=ViewGroup.LayoutParams.MATCH_PARENT;
			llThis3.bottomMargin=(int)(15*AppSettings.density);
			secondLineRoot3.setLayoutParams(llThis3);			
				
			ImageView v14=(ImageView) root.findViewById(R.id.menu22);
			// refreshDensity runs on the view before its padding is set.
			CommonUtils.refreshDensity(v14);
			v14.setPadding(0, 0, (int)(13*AppSettings.density),0);

			TextView v15=(TextView) root.findViewById(R.id.info3);
			v15.setTextSize((16*AppSettings.density)/AppSettings.spDensity);

			ImageView v13=(ImageView) root.findViewById(R.id.browser_add3);
			CommonUtils.refreshDensity(v13);
			LinearLayout.LayoutParams ll13=(LinearLayout.LayoutParams) v13.getLayoutParams();
			ll13.width=(int)(49*AppSettings.density);
			ll13.height=ViewGroup.LayoutParams.MATCH_PARENT;
			v13.setLayoutParams(ll13);
			
			TopBarLayout toolbar2=(TopBarLayout) root.findViewById(R.id.brs_toolbar2);
			RelativeLayout.LayoutParams llthis1=(RelativeLayout.LayoutParams) toolbar2.getLayoutParams();
			llthis1.width=ViewGroup.LayoutParams.MATCH_PARENT;
			llthis1.height=ViewGroup.LayoutParams.MATCH_PARENT;			
			llthis1.bottomMargin=(int)(15*AppSettings.density);
			toolbar2.setLayoutParams(llthis1);
			
			ImageView selectMenu=(ImageView) root.findViewById(R.id.brs_menu2);
			selectMenu.setPadding((int)(5*AppSettings.density), 0,(int)(13*AppSettings.density), 0);		
			
			BackEditText searchEdit=(BackEditText) root.findViewById(R.id.brs_search);
			// The 36-unit right padding keeps typed text out of the right end of the field. The
			// clear button below is 32 units wide.
			searchEdit.setPadding((int)(8*AppSettings.density), 0,(int)(36*AppSettings.density),0);		
			FrameLayout.LayoutParams flp=(FrameLayout.LayoutParams) searchEdit.getLayoutParams();
			flp.width=ViewGroup.LayoutParams.MATCH_PARENT;
			// The height is fixed at 36 units rather than following the text size.
			flp.height=(int)(36*AppSettings.density);
			searchEdit.setLayoutParams(flp);
			searchEdit.setTextSize((15*AppSettings.density)/AppSettings.spDensity);	
			
			ImageView searchClear=(ImageView) root.findViewById(R.id.brs_clear_search);
			// The left padding is zero; only the right side gets 8 units.
			searchClear.setPadding((int)(0), 0,(int)(8*AppSettings.density),0);		
			FrameLayout.LayoutParams flp2=(FrameLayout.LayoutParams) searchClear.getLayoutParams();
			flp2.width=(int)(32*AppSettings.density);
			flp2.height=ViewGroup.LayoutParams.MATCH_PARENT;
			searchClear.setLayoutParams(flp2);
			
			ImageView menuBtn=(ImageView) root.findViewById(R.id.menuOther2);
			ViewGroup.LayoutParams ll=menuBtn.getLayoutParams();
			ll.width=(int)(49*AppSettings.density);
			ll.height=ViewGroup.LayoutParams.MATCH_PARENT;
			menuBtn.setLayoutParams(ll);
		}
	}

}
