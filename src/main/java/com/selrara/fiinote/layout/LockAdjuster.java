/*
 * Adjusts the dlg_lock dialog, which holds old, new and repeated password fields, a hint field,
 * notes and a checkable acknowledgement. Most labels and edit fields get 16-unit text and the note
 * below them gets 13-unit text. Several views also get dp margins scaled by AppSettings.density.
 * For the first three label and field pairs only the text size changes, and their layout params
 * stay as inflated.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class LockAdjuster implements LayoutAdjuster {
    @Override
    public final void adjust(View dialogView, int layoutId) {
        // Any other layout returns with the view unchanged.
        if (layoutId == R.layout.dlg_lock) {
        	LinearLayout ll=(LinearLayout)dialogView.findViewById(R.id.id8057);
        	int pad=(int)(AppSettings.density*10);
        	ll.setPadding(pad, pad, pad, pad);
        	
        	// Each label is followed by its edit field, and both get the same 16-unit size so
        	// their text matches.
        	TextView tv=(TextView)dialogView.findViewById(R.id.id8058);
        	tv.setTextSize(AppSettings.density*16/AppSettings.spDensity);
        	EditText et=(EditText)dialogView.findViewById(R.id.old_password);
        	et.setTextSize(AppSettings.density*16/AppSettings.spDensity);
        	tv=(TextView)dialogView.findViewById(R.id.id8059);
        	tv.setTextSize(AppSettings.density*16/AppSettings.spDensity);
        	et=(EditText)dialogView.findViewById(R.id.password);
        	et.setTextSize(AppSettings.density*16/AppSettings.spDensity);
        	
        	tv=(TextView)dialogView.findViewById(R.id.id8189);
        	tv.setTextSize(AppSettings.density*16/AppSettings.spDensity);
        	et=(EditText)dialogView.findViewById(R.id.password2);
        	et.setTextSize(AppSettings.density*16/AppSettings.spDensity);
        	
    		tv=(TextView)dialogView.findViewById(R.id.id8188);
    		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)tv.getLayoutParams();
    		lp.width=LinearLayout.LayoutParams.WRAP_CONTENT;
    		lp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
    		// Keeps 10 dp between this label and whatever follows it to the right.
    		lp.rightMargin=(int)(AppSettings.density*10);
    		tv.setLayoutParams(lp);
    		tv.setTextSize(AppSettings.density*16/AppSettings.spDensity);
    		
    		tv=(TextView)dialogView.findViewById(R.id.lastsetHint);
    		tv.setTextSize(AppSettings.density*16/AppSettings.spDensity);
    		// A 50 dp floor keeps this hint label from collapsing when its text is short; at
    		// density 2 that is 100 pixels.
    		tv.setMinWidth((int)(AppSettings.density*50));
    		
    		et=(EditText)dialogView.findViewById(R.id.password_hint);
        	et.setTextSize(AppSettings.density*16/AppSettings.spDensity);

    		tv=(TextView)dialogView.findViewById(R.id.id8190);
    		lp=(LinearLayout.LayoutParams)tv.getLayoutParams();
    		lp.width=LinearLayout.LayoutParams.MATCH_PARENT;
    		lp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
    		lp.topMargin=(int)(AppSettings.density*10);
    		lp.bottomMargin=(int)(AppSettings.density*10);
    		tv.setLayoutParams(lp);
    		// 13 units, smaller than the 16 used for the fields, with 10 dp above and below.
    		tv.setTextSize(AppSettings.density*13/AppSettings.spDensity);
    		
    		CheckedTextView ctv=(CheckedTextView)dialogView.findViewById(R.id.i_know);
    		lp=(LinearLayout.LayoutParams)ctv.getLayoutParams();
    		lp.width=LinearLayout.LayoutParams.MATCH_PARENT;
    		lp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
    		lp.bottomMargin=(int)(AppSettings.density*5);
    		// Only a bottom margin is set here; the checkbox text size keeps its inflated value.
    		ctv.setLayoutParams(lp);
        }
    }
}
