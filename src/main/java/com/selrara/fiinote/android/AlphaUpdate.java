/*
 * Copies each animated float onto one cell's alpha and repaints the whole lock pattern view. The
 * animated value must be a Float, or the cast throws.
 */
package com.selrara.fiinote.android;

import com.selrara.fiinote.android.animation.AnimationUpdateListener;
import com.selrara.fiinote.android.animation.AnimationValue;

final class AlphaUpdate implements AnimationUpdateListener
{
	final CellState cell;
	final LockPatternViewEx view;
	AlphaUpdate(LockPatternViewEx view,CellState cell)
	{
		this.view=view;
		this.cell=cell;
	}
	@Override
	public final void onAnimationUpdate(AnimationValue animation) 
	{
		cell.alpha= (Float) animation.getAnimatedValue();
		view.invalidate();
	}
}
