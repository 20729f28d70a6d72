/*
 * Rescales a popup_menu_list_item3 view by AppSettings.density. It sets a 45-unit-tall text
 * wrapper, indents and sizes the text, and makes a 45-unit square icon; other layout ids are
 * ignored.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class PopupListItem3Scaler implements LayoutAdjuster {
@Override public final void adjust(View view,int rid){if(rid==R.layout.popup_menu_list_item3){
LinearLayout ll1=(LinearLayout)view.findViewById(R.id.list_item_tv_wrap);
// The casts require the wrapper and icon to sit in a LinearLayout. Any other parent type throws a
// ClassCastException.
LinearLayout.LayoutParams llLp1=(LinearLayout.LayoutParams)ll1.getLayoutParams();
// A width of 0 leaves the wrapper's width to LinearLayout weight distribution.
llLp1.width=0;
llLp1.height=(int)(45*AppSettings.density);
ll1.setLayoutParams(llLp1);
TextView tv1=(TextView)view.findViewById(R.id.list_item_tv);
tv1.setPadding((int)(10*AppSettings.density),0,0,0);
tv1.setTextSize(14*AppSettings.density/AppSettings.spDensity);
ImageView img=(ImageView)view.findViewById(R.id.list_item_iv);
img.setPadding(0,(int)(1*AppSettings.density),0,0);
LinearLayout.LayoutParams imgLp1=(LinearLayout.LayoutParams)img.getLayoutParams();
imgLp1.width=(int)(45*AppSettings.density);
imgLp1.height=(int)(45*AppSettings.density);
img.setLayoutParams(imgLp1);
}
}}
