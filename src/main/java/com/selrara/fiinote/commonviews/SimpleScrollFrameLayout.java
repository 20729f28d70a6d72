/*
 * ScrollFrameLayout that never draws itself and answers false to each check, so a released drag in
 * handleDrag always settles through snapToEdge.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.util.AttributeSet;

public class SimpleScrollFrameLayout extends ScrollFrameLayout
{
	
	public SimpleScrollFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setWillNotDraw(true);
	}

	@Override
	protected void onContentOpened() {

	}

	@Override
	protected boolean canSlideOpen() {
		return false;
	}

	@Override
	protected void onMenuClosed() {

	}

	@Override
	protected boolean canScrollLeft() {
		return false;
	}

	@Override
	protected boolean canScrollRight() {
		return false;
	}

}
