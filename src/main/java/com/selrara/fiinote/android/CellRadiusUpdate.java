/*
 * Interpolates one cell's radius and offset linearly from an animated fraction and repaints the
 * view on each update callback.
 */
package com.selrara.fiinote.android;

import com.selrara.fiinote.android.animation.AnimationUpdateListener;
import com.selrara.fiinote.android.animation.AnimationValue;

final class CellRadiusUpdate implements AnimationUpdateListener
{
	final LockPatternViewEx view;
	final CellState cell;
	final float startRadius;
	final float endRadius;
	final float startOffset;
	final float endOffset;
	CellRadiusUpdate(LockPatternViewEx view,CellState cell,float startRadius,float endRadius,float startOffset,float endOffset)
	{
		this.view=view;
		this.cell=cell;
		this.startOffset=startOffset;
		this.endOffset=endOffset;
		this.startRadius=startRadius;
		this.endRadius=endRadius;
	}
	@Override
	public final void onAnimationUpdate(AnimationValue animation) 
	{
		float t = (Float) animation.getAnimatedValue();
		// For example, with t=0.5, startRadius 10 and endRadius 20 the radius becomes 15. At t=0
		// the result equals the start value, and at t=1 the end value.
		cell.radius = startRadius*(1 - t) + endRadius * t;
		cell.offset=startOffset*(1 - t) + endOffset * t;
		view.invalidate();
	}
}
