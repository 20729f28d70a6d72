/*
 * Resizes the icons of the left popup menu after its layout is inflated, turning fixed dp sizes
 * into pixels with AppSettings.density. adjust does nothing for any other layout id, so it can be
 * given every layout. For this layout it walks five views from top to bottom, alternating tall and
 * short strips.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

/**
 * 左侧弹出菜单布局初始化器。
 * 按屏幕密度调整菜单图标的尺寸。
 */
public final class LeftPopupMenuInitializer implements LayoutAdjuster {
    
    @Override
    public final void adjust(final View root, final int layoutId) {
        if (layoutId == R.layout.layleft_popup_menu_layout) {
            // 除第一个图标外，其余图标均上移 4dp 与上一个图标重叠
            
            final int h=(int)(36*AppSettings.density);
            // The int cast truncates each pixel size: at density 2.75, h is 99 px and hh is 22 px.
            final int hh=(int)(8*AppSettings.density);
            
			ImageView iv=root.findViewById(R.id.laynormal);
            CommonUtils.refreshDensity(iv);
    		// The cast assumes the view's parent is a LinearLayout; a missing id or another parent
    		// type throws here.
    		LayoutParams params=(LayoutParams)iv.getLayoutParams();
    		// Width -1 is MATCH_PARENT, so every strip spans the full width of the menu.
    		params.width = -1;
    		params.height =h;
    		iv.setLayoutParams(params);
    		
    		iv=root.findViewById(R.id.id8116);
            CommonUtils.refreshDensity(iv);
    		params=(LayoutParams)iv.getLayoutParams();
    		params.width = -1;
    		params.height =hh;
    		params.topMargin=(int)(-4*AppSettings.density);
    		iv.setLayoutParams(params);
    		
    		iv= root.findViewById(R.id.laymiddle);
            CommonUtils.refreshDensity(iv);
    		params=(LayoutParams)iv.getLayoutParams();
    		params.width = -1;
    		params.height =h;
    		params.topMargin=(int)(-4*AppSettings.density);
    		iv.setLayoutParams(params);
    		
    		iv= root.findViewById(R.id.id8117);
            CommonUtils.refreshDensity(iv);
    		params=(LayoutParams)iv.getLayoutParams();
    		params.width = -1;
    		params.height =hh;
    		params.topMargin=(int)(-4*AppSettings.density);
    		iv.setLayoutParams(params);
    		
    		iv= root.findViewById(R.id.layop);
            CommonUtils.refreshDensity(iv);
    		params=(LayoutParams)iv.getLayoutParams();
    		params.width = -1;
    		params.height =h;
    		params.topMargin=(int)(-4*AppSettings.density);
    		iv.setLayoutParams(params);
        }
    }
}
