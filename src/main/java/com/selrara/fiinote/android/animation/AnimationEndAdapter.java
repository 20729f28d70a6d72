package com.selrara.fiinote.android.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listener that is told only of the end of an AnimationValue.
 */
public abstract class AnimationEndAdapter extends AnimatorListenerAdapter {
	public abstract void onAnimationEnd(AnimationEvent animation);

	@Override
	public final void onAnimationEnd(Animator animation) {
		onAnimationEnd((AnimationEvent) animation);
	}
}
