/*
 * Linear layout that fills its whole canvas with the shared top bar colour on each draw and
 * reports one fixed system pointer icon when a pointer hovers it.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;

public class TopBarLayout extends LinearLayout {

	public TopBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		canvas.drawColor(AppSettings.topBarColor);
		return;
	
	}
	
	@Override
	public PointerIcon onResolvePointerIcon(final MotionEvent event, final int pointerIndex) {
	    // 1000 is the platform's arrow pointer type, so the bar always shows the default arrow.
	    return PointerIcon.getSystemIcon(getContext(), 1000);
	}
}
