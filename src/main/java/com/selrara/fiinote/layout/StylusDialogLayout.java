/*
 * Formats the stylus settings dialog for R.layout.dlg_stylus: the container gets 10 units of
 * padding on every side, then each text row after the first gets a 5-unit top margin and 13-unit
 * text. The rows are handled one after another with reused txtView, btntxt and params variables.
 * Each edited params object is written back with setLayoutParams so the margin change takes
 * effect.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

//笔和设置对话框
public final class StylusDialogLayout implements LayoutAdjuster{
    @Override
    public final void adjust(View root,int layoutId){
        if(layoutId == R.layout.dlg_stylus){
            LinearLayout parentView = (LinearLayout)root.findViewById(R.id.id8101);
            // setPadding order is left, top, right, bottom; 10 at density 2 gives 20 px on each
            // side.
            parentView.setPadding((int)(10*AppSettings.density), (int)(10*AppSettings.density), (int)(10*AppSettings.density), (int)(10*AppSettings.density));
            // The first row only changes text size, so it sits directly under the container
            // padding with no extra margin.
            TextView txtView = (TextView)root.findViewById(R.id.palm_rejected_txt);
            txtView.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
            txtView = (TextView)root.findViewById(R.id.finger_touch_txt);
            LayoutParams params = (LayoutParams)txtView.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.topMargin = (int)(5f*AppSettings.density);
            txtView.setLayoutParams(params);
            txtView.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
            // Puts 3 units between this text and any compound drawable set on it; with no drawable
            // the value has no visible effect.
            txtView.setCompoundDrawablePadding((int)(3*AppSettings.density));
            txtView = (TextView)root.findViewById(R.id.id8076);
            params = (LayoutParams)txtView.getLayoutParams();
            // This label alone wraps its width instead of filling the row.
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.topMargin = (int)(5f*AppSettings.density);
            txtView.setLayoutParams(params);
            txtView.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
            // The four checked rows below repeat one pattern: full width, wrapped height, 5-unit
            // top margin and 13-unit text converted through density over spDensity, e.g.
            // 13*1.5/1.5 = 13 sp.
            CheckedTextView btntxt = (CheckedTextView)root.findViewById(R.id.showpointer);
            params = (LayoutParams)btntxt.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.topMargin = (int)(5f*AppSettings.density);
            btntxt.setLayoutParams(params);
            btntxt.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
            btntxt = (CheckedTextView)root.findViewById(R.id.immersive);
            params = (LayoutParams)btntxt.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.topMargin = (int)(5f*AppSettings.density);
            btntxt.setLayoutParams(params);
            btntxt.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
            btntxt = (CheckedTextView)root.findViewById(R.id.small_selection_area);
            params = (LayoutParams)btntxt.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.topMargin = (int)(5f*AppSettings.density);
            btntxt.setLayoutParams(params);
            btntxt.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
            btntxt = (CheckedTextView)root.findViewById(R.id.gesture_builder);
            params = (LayoutParams)btntxt.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.topMargin = (int)(5f*AppSettings.density);
            btntxt.setLayoutParams(params);
            btntxt.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
        }
    }
}
