/*
 * Scales the dlg_listmode dialog to the screen: 10 dp padding on its container, a 16-unit content
 * label, an edit field sized to its parent and two checkable options. Pixel sizes are dp figures
 * times AppSettings.density, truncated to int. Text sizes are divided by AppSettings.spDensity
 * because setTextSize(float) reads sp.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class ListModeAdjuster implements LayoutAdjuster {
    @Override
    public final void adjust(View dialogView, int layoutId) {
        // Only dlg_listmode is handled; any other id returns with the view unchanged.
        if (layoutId == R.layout.dlg_listmode) {
        	LinearLayout ll=(LinearLayout)dialogView.findViewById(R.id.id8187);
        	int pad=(int)(AppSettings.density*10);
        	ll.setPadding(pad, pad, pad, pad);

    		TextView content=(TextView)dialogView.findViewById(R.id.content);
    		content.setTextSize(AppSettings.density*16/AppSettings.spDensity);
    		
    		EditText et=(EditText)dialogView.findViewById(R.id.editValue);
    		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)et.getLayoutParams();
    		lp.width=LinearLayout.LayoutParams.MATCH_PARENT;
    		// MATCH_PARENT in both directions sizes the edit field to its parent rather than to
    		// its text.
    		lp.height=LinearLayout.LayoutParams.MATCH_PARENT;
    		lp.topMargin=(int)(AppSettings.density*10);
    		et.setLayoutParams(lp);
    		et.setTextSize(AppSettings.density*14/AppSettings.spDensity);

    		CheckedTextView ctv=(CheckedTextView)dialogView.findViewById(R.id.todo_default);
    		lp=(LinearLayout.LayoutParams)ctv.getLayoutParams();
    		lp.width=LinearLayout.LayoutParams.MATCH_PARENT;
    		lp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
    		lp.topMargin=(int)(AppSettings.density*10);
    		ctv.setLayoutParams(lp);
    		// With density 1.5 and spDensity 1.5 this is 13 sp.
    		ctv.setTextSize(AppSettings.density*13/AppSettings.spDensity);
    		
    		ctv=(CheckedTextView)dialogView.findViewById(R.id.todo_sort);
    		lp=(LinearLayout.LayoutParams)ctv.getLayoutParams();
    		lp.width=LinearLayout.LayoutParams.MATCH_PARENT;
    		lp.height=LinearLayout.LayoutParams.WRAP_CONTENT;
    		// The second option sits 5 dp below the first and keeps 10 dp clear beneath it.
    		lp.topMargin=(int)(AppSettings.density*5);
    		lp.bottomMargin=(int)(AppSettings.density*10);
    		ctv.setLayoutParams(lp);
    		ctv.setTextSize(AppSettings.density*13/AppSettings.spDensity);
        }
    }
}
