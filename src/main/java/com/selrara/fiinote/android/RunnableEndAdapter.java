/*
 * Runs a given Runnable when an animation ends, so any action can be chained after an animation.
 */
package com.selrara.fiinote.android;

import com.selrara.fiinote.android.animation.AnimationEndAdapter;
import com.selrara.fiinote.android.animation.AnimationEvent;

final class RunnableEndAdapter extends AnimationEndAdapter
{
	final LockPatternViewEx view;
	final Runnable action;
	RunnableEndAdapter(LockPatternViewEx view,Runnable action)
	{
		this.view=view;
		this.action=action;
	}
	@Override
	public final void onAnimationEnd(AnimationEvent animation) 
	{
		action.run();
	}
}
