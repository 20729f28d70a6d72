/*
 * Sizes the controls of the top popup formatting menu to the screen density once its layout is
 * inflated, and ignores any other layout id. Six row containers are each fixed at 160dp by 40dp,
 * and the 40dp-square cells inside them are sized one by one, so a row of four cells fills its
 * container exactly. Image cells get their density refreshed before they are resized, while text
 * cells instead get a font size scaled through AppSettings.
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
 * 顶部弹出菜单布局初始化器。
 * 按屏幕密度调整弹出菜单中各控件的尺寸。
 */
public final class TopPopupMenuInitializer implements LayoutAdjuster {
    
    @Override
    public final void adjust(final View root, final int layoutId) {
        // Every lookup below assumes its id exists under root and that each view's parent is a
        // LinearLayout; otherwise findViewById returns null or the cast throws.
        if (layoutId == R.layout.kx_popup_menu_layout) {
            // 内容区域1：基本格式编辑
            final int bh=(int)(AppSettings.density*160);
            // w and h are equal and bh is four times them, so four cells fill one row; at density
            // 3, bh is 480 px and each cell is 120 px.
            final int w=(int)(40*AppSettings.density);
            final int h=(int)(40*AppSettings.density);
            
            // The container height is the same h as the cells, so a row leaves no vertical slack.
            LinearLayout layout=root.findViewById(R.id.id8212);
            LayoutParams layoutParams=(LayoutParams)layout.getLayoutParams();
    		layoutParams.width = bh;
    		layoutParams.height = h;
    		layout.setLayoutParams(layoutParams);
			MyImageView iv= root.findViewById(R.id.noformat_w);
            // refreshDensity runs before the layout params change, and only for the image cells;
            // the text cells further down skip it.
            CommonUtils.refreshDensity(iv);
    		LayoutParams params=(LayoutParams)iv.getLayoutParams();
    		params.width = w;
    		params.height =h;
    		iv.setLayoutParams(params);

  			iv= root.findViewById(R.id.strike_w);
            CommonUtils.refreshDensity(iv);
    		    params=(LayoutParams)iv.getLayoutParams();
    		params.width = w;
    		params.height =h;
    		iv.setLayoutParams(params);
        		
  			iv= root.findViewById(R.id.bold_w);
            CommonUtils.refreshDensity(iv);
    		    params=(LayoutParams)iv.getLayoutParams();
    		params.width = w;
    		params.height =h;
    		iv.setLayoutParams(params);
    		
            iv= root.findViewById(R.id.u_w);
            CommonUtils.refreshDensity(iv);
        		    params=(LayoutParams)iv.getLayoutParams();
    		params.width = w;
    		params.height =h;
    		iv.setLayoutParams(params);
    		
    		
    		 // 内容区域2：上下标编辑
    		layout=root.findViewById(R.id.id8213);
    	    // Row two follows the same order as row one, container first and then each cell;
    	    // params is re-read from every view, so each view gets its own params object back.
    	    layoutParams=(LayoutParams)layout.getLayoutParams();
    		layoutParams.width = bh;
    		layoutParams.height = h;
    		layout.setLayoutParams(layoutParams);
   			iv= root.findViewById(R.id.italic_w);
    		CommonUtils.refreshDensity(iv);
    		  params=(LayoutParams)iv.getLayoutParams();
     		params.width = w;
     		params.height =h;
     		iv.setLayoutParams(params);	
 			iv= root.findViewById(R.id.sb_w);
             CommonUtils.refreshDensity(iv);
         		    params=(LayoutParams)iv.getLayoutParams();
     		params.width = w;
     		params.height =h;
     		iv.setLayoutParams(params);
 			iv= root.findViewById(R.id.xb_w);
            CommonUtils.refreshDensity(iv);
        		    params=(LayoutParams)iv.getLayoutParams();
    		params.width = w;
    		params.height =h;
    		iv.setLayoutParams(params);
		    iv=  root.findViewById(R.id.fontkx);
            CommonUtils.refreshDensity(iv);
     		    params=(LayoutParams)iv.getLayoutParams();
     		params.width = w;
     		params.height =h;
     		iv.setLayoutParams(params);

    		
     		 // 内容区域3
    		layout=root.findViewById(R.id.id8214);
     	    // Only two cells are sized in this row, covering 80dp of its 160dp width.
     	    layoutParams=(LayoutParams)layout.getLayoutParams();
     		layoutParams.width = bh;
     		layoutParams.height = h;
     		layout.setLayoutParams(layoutParams);
	   		 iv= root.findViewById(R.id.fontyg);
             CommonUtils.refreshDensity(iv);
         		    params=(LayoutParams)iv.getLayoutParams();
    		params.width = w;
    		params.height =h;
    		iv.setLayoutParams(params);

  			iv= root.findViewById(R.id.fontyy);
             CommonUtils.refreshDensity(iv);
 		    params=(LayoutParams)iv.getLayoutParams();
     		params.width = w;
     		params.height =h;
     		iv.setLayoutParams(params);

     		// 内容区域4：字号编辑
     		layout=root.findViewById(R.id.id8210);
     	    // First font-size row: each of its four text cells gets the 40dp square and a scaled
     	    // font size.
     	    layoutParams=(LayoutParams)layout.getLayoutParams();
     		layoutParams.width = bh;
     		layoutParams.height = h;
     		layout.setLayoutParams(layoutParams);
     		TextView tv=root.findViewById(R.id.x05);
     		params=(LayoutParams)tv.getLayoutParams();
     		params.width = w;
     		params.height =h;
     		tv.setLayoutParams(params);
            // setTextSize takes sp, which Android multiplies by the scaled density; dividing by
            // spDensity cancels that when the two match, so the text ends at 11*density px. For
            // example, density 2 with spDensity 2.4 gives 9.17 sp, which at 2.4 becomes 22 px, the
            // same as at spDensity 2.
            tv.setTextSize(11*AppSettings.density/AppSettings.spDensity);
           tv=  root.findViewById(R.id.x065);
     		    params=(LayoutParams)tv.getLayoutParams();
     		params.width = w;
     		params.height =h;
     		tv.setLayoutParams(params);
            tv.setTextSize(11*AppSettings.density/AppSettings.spDensity);
            tv= root.findViewById(R.id.x08);
     		    params=(LayoutParams)tv.getLayoutParams();
    		params.width = w;
    		params.height =h;
    		tv.setLayoutParams(params);
            tv.setTextSize(11*AppSettings.density/AppSettings.spDensity);
            tv=root.findViewById(R.id.x1);
     		    params=(LayoutParams)tv.getLayoutParams();
     		params.width = w;
     		params.height =h;
     		tv.setLayoutParams(params);
            tv.setTextSize(11*AppSettings.density/AppSettings.spDensity);
            
        	 layout=root.findViewById(R.id.id8211);
       	    // Second font-size row, sized and filled the same way as the first.
       	    layoutParams=(LayoutParams)layout.getLayoutParams();
       		layoutParams.width = bh;
       		layoutParams.height = h;
       		layout.setLayoutParams(layoutParams);
	          tv=   root.findViewById(R.id.x12);
	     		    params=(LayoutParams)tv.getLayoutParams();
	     		params.width = w;
	     		params.height =h;
	     		tv.setLayoutParams(params);
	            tv.setTextSize(11*AppSettings.density/AppSettings.spDensity);
	              tv=   root.findViewById(R.id.x135);
		     		    params=(LayoutParams)tv.getLayoutParams();
		     		params.width = w;
		     		params.height =h;
		     		tv.setLayoutParams(params);
		            tv.setTextSize(11*AppSettings.density/AppSettings.spDensity);
	              tv=   root.findViewById(R.id.x15);
		     		    params=(LayoutParams)tv.getLayoutParams();
		     		params.width = w;
		     		params.height =h;
		     		tv.setLayoutParams(params);
		            tv.setTextSize(11*AppSettings.density/AppSettings.spDensity);
	              tv=   root.findViewById(R.id.x165);
		     		    params=(LayoutParams)tv.getLayoutParams();
		     		params.width = w;
		     		params.height =h;
		     		tv.setLayoutParams(params);
		            tv.setTextSize(11*AppSettings.density/AppSettings.spDensity);
		            
		            // 内容区域5
		            layout=root.findViewById(R.id.id8215_huawei);
		            // Last row, with two text cells; like row three, it sizes only 80dp of its
		            // width.
		            layoutParams=(LayoutParams)layout.getLayoutParams();
		            layoutParams.width = bh;
		            layoutParams.height = h;
		            layout.setLayoutParams(layoutParams);
		            tv=root.findViewById(R.id.x18);
		            params=(LayoutParams)tv.getLayoutParams();
		            params.width = w;
		            params.height=h;
		            tv.setLayoutParams(params);
		            // Each text cell repeats the same size formula, so changing the base size
		            // means editing every setTextSize call here.
		            tv.setTextSize(11*AppSettings.density/AppSettings.spDensity);
		            tv=root.findViewById(R.id.x2);
		            params=(LayoutParams)tv.getLayoutParams();
		            params.width = w;
		            params.height=h;
		            tv.setLayoutParams(params);
		            tv.setTextSize(11*AppSettings.density/AppSettings.spDensity);
        }
    }
}
