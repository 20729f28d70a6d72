/*
 * Rescales a popup_menu_list_item view by AppSettings.density: a full-width 45-unit row with
 * 7-unit side padding, an icon sized to its content with a 10-unit gap on its right, and
 * density-scaled text. Other layout ids are ignored.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class PopupListItemScaler implements LayoutAdjuster {
 @Override public final void adjust(View view,int rid){if(rid==R.layout.popup_menu_list_item){
LinearLayout ll1=(LinearLayout)view.findViewById(R.id.id8172);
ll1.setPadding((int)(7*AppSettings.density),0,(int)(7*AppSettings.density),0);
ViewGroup.LayoutParams llLp1=ll1.getLayoutParams();
llLp1.width=-1;
llLp1.height=(int)(45*AppSettings.density);
ll1.setLayoutParams(llLp1);
ImageView img1=(ImageView)view.findViewById(R.id.list_item_imgview);
// The icon goes through refreshDensity before its params are set, and its size stays at -2
// (WRAP_CONTENT). Its displayed size therefore follows the drawable rather than a fixed box.
CommonUtils.refreshDensity(img1);
LinearLayout.LayoutParams imgLp1=(LinearLayout.LayoutParams)img1.getLayoutParams();
imgLp1.width=-2;
imgLp1.height=-2;
imgLp1.rightMargin=(int)(10*AppSettings.density);
img1.setLayoutParams(imgLp1);
TextView tv1=(TextView)view.findViewById(R.id.list_item_tv);
tv1.setTextSize(14*AppSettings.density/AppSettings.spDensity);
}
}}
