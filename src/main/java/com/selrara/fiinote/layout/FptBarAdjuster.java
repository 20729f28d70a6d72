/*
 * Resizes the views of the dlg_fptbar dialog layout for the current screen density and leaves any
 * other layout untouched. Each size is a dp figure multiplied by AppSettings.density and truncated
 * to whole pixels, and each text size is passed through AppSettings.spDensity. The same steps
 * repeat for each view: find it, edit its layout params, then call setLayoutParams. They cover two
 * image-and-label rows, the sub-row holding the speed label and seek bar, and the zoom row.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class FptBarAdjuster implements LayoutAdjuster {
    @Override
    public final void adjust(View dialogView, int layoutId) {
        // Any other layout id returns at once, so the view is not changed.
        if (layoutId == R.layout.dlg_fptbar) {
        	LinearLayout ll=(LinearLayout)dialogView.findViewById(R.id.id8101);
        	// With density 1.5 this is (int)15.0 = 15 pixels; with 1.33 the cast truncates 13.3
        	// down to 13.
        	int pad=(int)(AppSettings.density*10);
        	ll.setPadding(pad, pad, pad, pad);
        	
        	ImageView imageView=(ImageView)dialogView.findViewById(R.id.fpt_next);
        	CommonUtils.refreshDensity(imageView);
        	pad=(int)(AppSettings.density*5);
        	imageView.setPadding(0, 0, pad, 0);
        	// The cast assumes the image sits directly in a LinearLayout; any other parent would
        	// throw ClassCastException here.
        	LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)imageView.getLayoutParams();
    		lp.width=LinearLayout.LayoutParams.WRAP_CONTENT;
    		lp.height=(int)(AppSettings.density*38);
    		// Passing the params back through setLayoutParams, rather than only changing their
    		// fields, is what asks the view to lay out again.
    		imageView.setLayoutParams(lp);
    		
    		TextView tv=(TextView)dialogView.findViewById(R.id.fpt_next_txt);
    		lp=(LinearLayout.LayoutParams)tv.getLayoutParams();
    		// In a horizontal LinearLayout a zero width leaves the label only the space its layout
    		// weight grants.
    		lp.width=0;
    		lp.height=(int)(AppSettings.density*38);
    		tv.setLayoutParams(lp);
    		// setTextSize(float) reads its argument as sp, so the dp figure is divided by
    		// spDensity; with density 2 and spDensity 2 this is 13 sp.
    		tv.setTextSize(AppSettings.density*13/AppSettings.spDensity);
    		
    		ll=(LinearLayout)dialogView.findViewById(R.id.fpt_next_sub);
    		lp=(LinearLayout.LayoutParams)ll.getLayoutParams();
    		lp.width=LinearLayout.LayoutParams.MATCH_PARENT;
    		lp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
    		lp.leftMargin=(int)(AppSettings.density*25);
    		ll.setLayoutParams(lp);
    		
    		tv=(TextView)dialogView.findViewById(R.id.hw_write_speed_txt);
    		lp=(LinearLayout.LayoutParams)tv.getLayoutParams();
    		lp.width=LinearLayout.LayoutParams.MATCH_PARENT;
    		lp.height=(int)(AppSettings.density*30);
    		tv.setLayoutParams(lp);
    		
    		SeekBar sb=(SeekBar)dialogView.findViewById(R.id.hw_write_speed);
    		lp=(LinearLayout.LayoutParams)sb.getLayoutParams();
    		lp.width=LinearLayout.LayoutParams.MATCH_PARENT;
    		lp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
    		lp.leftMargin=(int)(AppSettings.density*10);
    		lp.rightMargin=(int)(AppSettings.density*10);
    		lp.bottomMargin=(int)(AppSettings.density*15);
    		sb.setLayoutParams(lp);

    		// The zoom row gets the same treatment as the first image row, so both rows are 38 dp
    		// high with 5 dp right padding.
    		imageView=(ImageView)dialogView.findViewById(R.id.fpt_zoom);
        	CommonUtils.refreshDensity(imageView);
        	pad=(int)(AppSettings.density*5);
        	imageView.setPadding(0, 0, pad, 0);
        	lp=(LinearLayout.LayoutParams)imageView.getLayoutParams();
    		lp.width=LinearLayout.LayoutParams.WRAP_CONTENT;
    		lp.height=(int)(AppSettings.density*38);
    		imageView.setLayoutParams(lp);
    		
    		tv=(TextView)dialogView.findViewById(R.id.fpt_zoom_txt);
    		lp=(LinearLayout.LayoutParams)tv.getLayoutParams();
    		lp.width=0;
    		lp.height=(int)(AppSettings.density*38);
    		tv.setLayoutParams(lp);
    		tv.setTextSize(AppSettings.density*13/AppSettings.spDensity);
        }
    }
}
