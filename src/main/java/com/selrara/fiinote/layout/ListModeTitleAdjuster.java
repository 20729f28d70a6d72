/*
 * Sizes the two views of the dlg_lm_title bar: a title text view and a checkable button, both 38
 * dp high with 5 dp padding. The title gets 16-unit text, and the button gets 13-unit text with an
 * 8 dp gap to its compound drawable.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class ListModeTitleAdjuster implements LayoutAdjuster {
    @Override
    public final void adjust(View dialogView, int layoutId) {
        if (layoutId == R.layout.dlg_lm_title) {
        	TextView tv=(TextView)dialogView.findViewById(R.id.title);
        	int pad=(int)(AppSettings.density*5);
        	tv.setPadding(pad, pad, pad, pad);
        	LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)tv.getLayoutParams();
    		// With zero width the title takes its horizontal space from its layout weight, while
    		// the button below wraps its content.
    		lp.width=0;
    		lp.height=(int)(AppSettings.density*38);
    		tv.setLayoutParams(lp);
    		tv.setTextSize(AppSettings.density*16/AppSettings.spDensity);
    		
    		CheckedTextView ctv=(CheckedTextView)dialogView.findViewById(R.id.right_btn);
        	// Reuses the 5 dp padding computed for the title.
        	ctv.setPadding(pad, pad, pad, pad);
        	lp=(LinearLayout.LayoutParams)ctv.getLayoutParams();
    		lp.width=LinearLayout.LayoutParams.WRAP_CONTENT;
    		lp.height=(int)(AppSettings.density*38);
    		ctv.setLayoutParams(lp);
    		ctv.setTextSize(AppSettings.density*13/AppSettings.spDensity);
    		ctv.setCompoundDrawablePadding((int)(AppSettings.density*8));
        }
    }
}
