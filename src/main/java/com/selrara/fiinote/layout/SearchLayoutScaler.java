/*
 * Rescales the search layout by AppSettings.density: a fixed-width scroll column, a title, a
 * 38-unit text box, and four icon-and-label rows. It also sizes two thin dividers, a button row
 * and a trailing text. Each view is found by id and cast to its expected type, so changing a view
 * or parent type in the XML breaks a cast here. Other layout ids are ignored.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class SearchLayoutScaler implements LayoutAdjuster {
@Override public final void adjust(View view,int rid){if(rid==R.layout.search){
ScrollView sv=(ScrollView)view.findViewById(R.id.id8174);
ViewGroup.LayoutParams svLp=sv.getLayoutParams();
// The column width is fixed at 220 units while the height matches the parent (-1). With density 2
// the column is 440 px wide.
svLp.width=(int)(220*AppSettings.density);
svLp.height=-1;
sv.setLayoutParams(svLp);
LinearLayout ll1=(LinearLayout)view.findViewById(R.id.id8175);
ll1.setPadding((int)(10*AppSettings.density),(int)(10*AppSettings.density),(int)(5*AppSettings.density),0);
TextView title=(TextView)view.findViewById(R.id.title);
title.setPadding(0,0,0,(int)(2*AppSettings.density));
// The title uses 12 as its base, one less than the 13 used by the other texts. Each base goes
// through the same density/spDensity ratio.
title.setTextSize(12*AppSettings.density/AppSettings.spDensity);
AutoCompleteTextView edittext=(AutoCompleteTextView)view.findViewById(R.id.text);
LinearLayout.LayoutParams etLp=(LinearLayout.LayoutParams)edittext.getLayoutParams();
etLp.width=-1;
etLp.height=(int)(38*AppSettings.density);
edittext.setLayoutParams(etLp);
edittext.setTextSize(13*AppSettings.density/AppSettings.spDensity);
ImageView img1=(ImageView)view.findViewById(R.id.todo);
CommonUtils.refreshDensity(img1);
// The four icon-and-label rows repeat one pattern. Each icon gets WRAP_CONTENT width, 38-unit
// height and 5 units of right padding, then its label gets width 0 so LinearLayout weight sets its
// width.
img1.setPadding(0,0,(int)(5*AppSettings.density),0);
LinearLayout.LayoutParams img1Lp=(LinearLayout.LayoutParams)img1.getLayoutParams();
img1Lp.width=-2;
img1Lp.height=(int)(38*AppSettings.density);
img1.setLayoutParams(img1Lp);
TextView tv1=(TextView)view.findViewById(R.id.todo_txt);
LinearLayout.LayoutParams tv1Lp=(LinearLayout.LayoutParams)tv1.getLayoutParams();
tv1Lp.width=0;
tv1Lp.height=(int)(38*AppSettings.density);
tv1.setLayoutParams(tv1Lp);
tv1.setTextSize(13*AppSettings.density/AppSettings.spDensity);
ImageView img4=(ImageView)view.findViewById(R.id.bookmark);
CommonUtils.refreshDensity(img4);
img4.setPadding(0,0,(int)(5*AppSettings.density),0);
LinearLayout.LayoutParams img4Lp=(LinearLayout.LayoutParams)img4.getLayoutParams();
img4Lp.width=-2;
img4Lp.height=(int)(38*AppSettings.density);
img4.setLayoutParams(img4Lp);
TextView tv4=(TextView)view.findViewById(R.id.bookmark_txt);
LinearLayout.LayoutParams tv4Lp=(LinearLayout.LayoutParams)tv4.getLayoutParams();
tv4Lp.width=0;
tv4Lp.height=(int)(38*AppSettings.density);
tv4.setLayoutParams(tv4Lp);
tv4.setTextSize(13*AppSettings.density/AppSettings.spDensity);
ImageView img3=(ImageView)view.findViewById(R.id.done);
CommonUtils.refreshDensity(img3);
img3.setPadding(0,0,(int)(5*AppSettings.density),0);
LinearLayout.LayoutParams img3Lp=(LinearLayout.LayoutParams)img3.getLayoutParams();
img3Lp.width=-2;
img3Lp.height=(int)(38*AppSettings.density);
img3.setLayoutParams(img3Lp);
TextView tv3=(TextView)view.findViewById(R.id.done_txt);
LinearLayout.LayoutParams tv3Lp=(LinearLayout.LayoutParams)tv3.getLayoutParams();
tv3Lp.width=0;
tv3Lp.height=(int)(38*AppSettings.density);
tv3.setLayoutParams(tv3Lp);
tv3.setTextSize(13*AppSettings.density/AppSettings.spDensity);
ImageView img2=(ImageView)view.findViewById(R.id.or);
CommonUtils.refreshDensity(img2);
img2.setPadding(0,0,(int)(5*AppSettings.density),0);
LinearLayout.LayoutParams img2Lp=(LinearLayout.LayoutParams)img2.getLayoutParams();
img2Lp.width=-2;
img2Lp.height=(int)(38*AppSettings.density);
img2.setLayoutParams(img2Lp);
TextView tv2=(TextView)view.findViewById(R.id.or_txt);
LinearLayout.LayoutParams tv2Lp=(LinearLayout.LayoutParams)tv2.getLayoutParams();
tv2Lp.width=0;
tv2Lp.height=(int)(38*AppSettings.density);
tv2.setLayoutParams(tv2Lp);
tv2.setTextSize(13*AppSettings.density/AppSettings.spDensity);
View view1=(View)view.findViewById(R.id.id8176);
LinearLayout.LayoutParams view1Lp=(LinearLayout.LayoutParams)view1.getLayoutParams();
view1Lp.width=-1;
// The divider height uses density2, not density. The truncation means a density2 below 1 gives a
// height of 0, which hides the line.
view1Lp.height=(int)(1*AppSettings.density2);
view1Lp.leftMargin=(int)(3*AppSettings.density);
view1Lp.topMargin=(int)(9*AppSettings.density);
view1Lp.rightMargin=(int)(3*AppSettings.density);
view1Lp.bottomMargin=(int)(8*AppSettings.density);
view1.setLayoutParams(view1Lp);
LinearLayout ll2=(LinearLayout)view.findViewById(R.id.id8179);
LinearLayout.LayoutParams ll2Lp=(LinearLayout.LayoutParams)ll2.getLayoutParams();
ll2Lp.width=-1;
ll2Lp.height=-2;
// The button row sits 20 units below the content above and keeps its content height (-2).
ll2Lp.topMargin=(int)(20*AppSettings.density);
ll2.setLayoutParams(ll2Lp);
Button b1=(Button)view.findViewById(R.id.ok);
LinearLayout.LayoutParams b1Lp=(LinearLayout.LayoutParams)b1.getLayoutParams();
// Ok and cancel both take width 0 so weight splits the row between them. Remove, below, spans the
// full width.
b1Lp.width=0;
b1Lp.height=(int)(38*AppSettings.density);
b1.setLayoutParams(b1Lp);
b1.setTextSize(13*AppSettings.density/AppSettings.spDensity);
Button b2 = (Button)view.findViewById(R.id.cancel);
LinearLayout.LayoutParams b2Lp=(LinearLayout.LayoutParams)b2.getLayoutParams();
b2Lp.width=0;
b2Lp.height=(int)(38*AppSettings.density);
b2.setLayoutParams(b2Lp);
b2.setTextSize(13*AppSettings.density/AppSettings.spDensity);
Button b3 = (Button)view.findViewById(R.id.remove);
LinearLayout.LayoutParams b3Lp=(LinearLayout.LayoutParams)b3.getLayoutParams();
b3Lp.width=-1;
b3Lp.height=(int)(38*AppSettings.density);
b3.setLayoutParams(b3Lp);
b3.setTextSize(13*AppSettings.density/AppSettings.spDensity);
View view2=(View)view.findViewById(R.id.id8177);
LinearLayout.LayoutParams view2Lp=(LinearLayout.LayoutParams)view2.getLayoutParams();
view2Lp.width=-1;
// Same sizing as the first divider, so both lines look alike.
view2Lp.height=(int)(1*AppSettings.density2);
view2Lp.leftMargin=(int)(3*AppSettings.density);
view2Lp.topMargin=(int)(9*AppSettings.density);
view2Lp.rightMargin=(int)(3*AppSettings.density);
view2Lp.bottomMargin=(int)(8*AppSettings.density);
view2.setLayoutParams(view2Lp);
TextView tv=(TextView)view.findViewById(R.id.id8178);
// The closing text gets only a size change. Its params keep whatever the inflated layout gave it.
tv.setTextSize(13*AppSettings.density/AppSettings.spDensity);
}
}}
