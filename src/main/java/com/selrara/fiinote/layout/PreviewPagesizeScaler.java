/*
 * Rescales a preview_pagesize_popup view by giving its three icons fav_1 to fav_3 identical square
 * sizes. Each icon is passed to CommonUtils.refreshDensity first. Other layout ids are ignored.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class PreviewPagesizeScaler  implements LayoutAdjuster {
 @Override public final void adjust(View view,int rid){if(rid==R.layout.preview_pagesize_popup){
ImageView img1=(ImageView)view.findViewById(R.id.fav_1);
CommonUtils.refreshDensity(img1);
LinearLayout.LayoutParams imgLp1=(LinearLayout.LayoutParams)img1.getLayoutParams();
// Each side is 67*density truncated to an int, so density 1.5 gives 100.5, which becomes 100 px.
imgLp1.width=(int)(67*AppSettings.density);
imgLp1.height=(int)(67*AppSettings.density);
img1.setLayoutParams(imgLp1);
ImageView img2=(ImageView)view.findViewById(R.id.fav_2);
CommonUtils.refreshDensity(img2);
LinearLayout.LayoutParams imgLp2=(LinearLayout.LayoutParams)img2.getLayoutParams();
imgLp2.width=(int)(67*AppSettings.density);
imgLp2.height=(int)(67*AppSettings.density);
img2.setLayoutParams(imgLp2);
ImageView img3=(ImageView)view.findViewById(R.id.fav_3);
CommonUtils.refreshDensity(img3);
LinearLayout.LayoutParams imgLp3=(LinearLayout.LayoutParams)img3.getLayoutParams();
imgLp3.width=(int)(67*AppSettings.density);
imgLp3.height=(int)(67*AppSettings.density);
img3.setLayoutParams(imgLp3);
}
}}
