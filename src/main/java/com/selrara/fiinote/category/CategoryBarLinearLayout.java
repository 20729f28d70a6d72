/*
 * Linear layout that always takes an exact width: the smaller of 67% of the screen width and 400
 * density-scaled pixels. It also shows an arrow pointer.
 */
package com.selrara.fiinote.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;

public class CategoryBarLinearLayout extends LinearLayout
{
	public CategoryBarLinearLayout(Context context,AttributeSet attrs)
	{	super(context,attrs);
	}
	
	/**
	 * The height spec passes through unchanged. For example, a screen 1080 wide at density 2 gives
	 * min(723.6, 800), truncated to 723.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
	{	super.onMeasure(MeasureSpec.makeMeasureSpec((int)Math.min(AppSettings.screenWidth*0.67f, 400.0f*AppSettings.density),MeasureSpec.EXACTLY),heightMeasureSpec);
	}

	@Override
	public PointerIcon onResolvePointerIcon(MotionEvent event,int pointerIndex)
	{	return PointerIcon.getSystemIcon(getContext(),PointerIcon.TYPE_ARROW);
	}
}
