/*
 * Rescales a popup_menu_list_item4 view by AppSettings.density and ignores other layout ids. It
 * makes two full-width 45-unit rows in a FrameLayout, passes three icons to
 * CommonUtils.refreshDensity, and sizes a nested text wrapper, the text and a 45-unit square icon.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class PopupListItem4Scaler implements LayoutAdjuster {
@Override public final void adjust(View view,int rid){if(rid==R.layout.popup_menu_list_item4){
LinearLayout ll1=(LinearLayout)view.findViewById(R.id.list_item_iv_wrap);
// A width of -1 is MATCH_PARENT. These FrameLayout casts, like the LinearLayout casts further
// down, fail with ClassCastException if the parent type changes.
FrameLayout.LayoutParams llLp1=(FrameLayout.LayoutParams)ll1.getLayoutParams();
llLp1.width=-1;
llLp1.height=(int)(45*AppSettings.density);
ll1.setLayoutParams(llLp1);
CommonUtils.refreshDensity((ImageView)view.findViewById(R.id.list_item_iv1));
CommonUtils.refreshDensity((ImageView)view.findViewById(R.id.list_item_iv2));
CommonUtils.refreshDensity((ImageView)view.findViewById(R.id.list_item_iv3));
LinearLayout ll2=(LinearLayout)view.findViewById(R.id.list_item_tv_wrap);
FrameLayout.LayoutParams llLp2=(FrameLayout.LayoutParams)ll2.getLayoutParams();
llLp2.width=-1;
llLp2.height=(int)(45*AppSettings.density);
ll2.setLayoutParams(llLp2);
LinearLayout ll3=(LinearLayout)view.findViewById(R.id.list_item_tv_wrap2);
LinearLayout.LayoutParams llLp3=(LinearLayout.LayoutParams)ll3.getLayoutParams();
// A width of 0 gives this wrapper whatever width LinearLayout weight allots it.
llLp3.width=0;
llLp3.height=(int)(45*AppSettings.density);
ll3.setLayoutParams(llLp3);
TextView tv1=(TextView)view.findViewById(R.id.list_item_tv);
tv1.setPadding((int)(10*AppSettings.density),0,0,0);
tv1.setTextSize(14*AppSettings.density/AppSettings.spDensity);
ImageView img=(ImageView)view.findViewById(R.id.list_item_iv4);
img.setPadding(0,(int)(1*AppSettings.density),0,0);
LinearLayout.LayoutParams imgLp1=(LinearLayout.LayoutParams)img.getLayoutParams();
// The cast truncates: with density 1.5, 45*1.5 = 67.5 becomes 67 px.
imgLp1.width=(int)(45*AppSettings.density);
imgLp1.height=(int)(45*AppSettings.density);
img.setLayoutParams(imgLp1);
}
}}
