/*
 * Animation that scrolls the category bar horizontally from distance back to 0, linearly with
 * interpolated time.
 */
package com.selrara.fiinote.category;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class HideSlideAnimation extends Animation
{
	/**
	 * For example, distance 300 at t 0.25 gives scrollX 225, and scrollX reaches 0 at the end.
	 */
	@Override
	protected final void applyTransformation(float interpolatedTime,Transformation t)
	{	panel.categoryBar.scrollTo((int)(distance*(1.0f-interpolatedTime)),0);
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
	final int distance;

	HideSlideAnimation(CategoryPanel panel,int distance)
	{
		super();
		this.panel=panel;
		this.distance=distance;
	}

}
