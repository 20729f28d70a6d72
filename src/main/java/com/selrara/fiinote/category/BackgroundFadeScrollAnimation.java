/*
 * Animation that scrolls the category bar from startScroll to the bar's width while it fades the
 * category mask's black background from startAlpha down to 0. Both change linearly with
 * interpolated time.
 */
package com.selrara.fiinote.category;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.selrara.fiinote.util.CommonUtils;

final class BackgroundFadeScrollAnimation extends Animation
{

	@Override
	protected final void applyTransformation(float interpolatedTime,Transformation t)
	{
		// For example, width 300 and startScroll 60 at t 0.5 give scrollX 60+240*0.5=180, and
		// startAlpha 200 gives alpha 100.
		panel.categoryBar.scrollTo(startScroll+(int)((panel.categoryBar.getWidth()-startScroll)*interpolatedTime),0);
		panel.categoryMask.setBackgroundColor(CommonUtils.withAlpha((int) (startAlpha*(1.0f-interpolatedTime)),0xff000000));
	}
	
	@Override
	public final void initialize(int width,int height,int parentWidth,int parentHeight)
	{
		super.initialize(width,height,parentWidth,parentHeight);
	}
	
	@Override
	public final boolean willChangeBounds()
	{
		return true;
	}

	final CategoryPanel panel;
	final int startScroll,startAlpha;

	BackgroundFadeScrollAnimation(CategoryPanel panel,int startScroll,int startAlpha)
	{
		super();
		this.panel=panel;
		this.startScroll=startScroll;
		this.startAlpha=startAlpha;
	}

}
