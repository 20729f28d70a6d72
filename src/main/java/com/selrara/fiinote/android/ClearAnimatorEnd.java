/*
 * Drops the cell's animator reference when its animation finishes, so cell.animator is null once
 * the animation has ended.
 */
package com.selrara.fiinote.android;

import com.selrara.fiinote.android.animation.AnimationEndAdapter;
import com.selrara.fiinote.android.animation.AnimationEvent;

final class ClearAnimatorEnd extends AnimationEndAdapter
{
	final LockPatternViewEx view;
	final CellState cell;
	ClearAnimatorEnd(LockPatternViewEx view,CellState cell)
	{
		this.view=view;
		this.cell=cell;
	}
	@Override
	public final void onAnimationEnd(AnimationEvent animation) 
	{
		cell.animator = null;
	}
}
