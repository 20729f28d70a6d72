/*
 * Pads the dlg_insert_txt dialog by 10 dp on each side and gives its demo text view full width, a
 * 10 dp top gap and 13-unit text, all scaled by AppSettings.density.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class InsertTxtAdjuster implements LayoutAdjuster {
    @Override
    public final void adjust(View dialogView, int layoutId) {
        // Other layout ids leave the view unchanged.
        if (layoutId == R.layout.dlg_insert_txt) {
        	LinearLayout ll=(LinearLayout)dialogView.findViewById(R.id.id8056);
        	int pad=(int)(AppSettings.density*10);
        	ll.setPadding(pad, pad, pad, pad);
        	TextView tv=(TextView)dialogView.findViewById(R.id.demo);
        	LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)tv.getLayoutParams();
    		lp.width=LinearLayout.LayoutParams.MATCH_PARENT;
    		lp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
    		lp.topMargin=(int)(AppSettings.density*10);
    		tv.setLayoutParams(lp);
    		// Divided by spDensity because setTextSize(float) takes sp units.
    		tv.setTextSize(AppSettings.density*13/AppSettings.spDensity);
        }
    }
}
