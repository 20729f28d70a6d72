/*
 * Rescales a popup_menu_list_item2 view by AppSettings.density: a full-width row 45 units tall
 * with 7-unit side padding, and density-scaled text. Other layout ids are ignored.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class PopupListItem2Scaler implements LayoutAdjuster {
@Override public final void adjust(View view,int rid){if(rid==R.layout.popup_menu_list_item2){
LinearLayout ll1=(LinearLayout)view.findViewById(R.id.id8173);
ll1.setPadding((int)(7*AppSettings.density),0,(int)(7*AppSettings.density),0);
ViewGroup.LayoutParams llLp1=ll1.getLayoutParams();
llLp1.width=-1;
llLp1.height=(int)(45*AppSettings.density);
ll1.setLayoutParams(llLp1);
TextView tv1=(TextView)view.findViewById(R.id.list_item_tv);
// The sp value is 14*density/spDensity. If spDensity is the platform's scaled density, the text
// comes out at 14*density pixels; with density 2 it is 28 px.
tv1.setTextSize(14*AppSettings.density/AppSettings.spDensity);
}
}}
