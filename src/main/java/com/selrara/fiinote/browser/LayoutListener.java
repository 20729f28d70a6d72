/*
 * On each global layout while the home activity's startup state is 0, stores the decor view's
 * measured size in shared settings whenever it has changed.
 */
package com.selrara.fiinote.browser;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.selrara.fiinote.config.AppSettings;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final HomeActivity activity;
	
	LayoutListener(HomeActivity activity){
		this.activity=activity;
	}
	
	public final void onGlobalLayout() {
		if(this.activity.startupState==0)
		{
			View decorView = this.activity.getWindow().getDecorView();
			int w=decorView.getMeasuredWidth();
			int h=decorView.getMeasuredHeight();
        	
			// A zero dimension means the window is not measured yet; equal sizes mean nothing
			// changed, so neither is stored or logged.
			if(w==0 || h==0)
				return;
			if(w==AppSettings.lastLayoutWidth && h==AppSettings.lastLayoutHeight)
        		return;
        	Log.d("FreeNote","onConfigurationChanged relayout");
        	
        	AppSettings.lastLayoutWidth=w;
        	AppSettings.lastLayoutHeight=h;
		}
	}

}
