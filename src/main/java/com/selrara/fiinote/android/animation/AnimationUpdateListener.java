/*
 * Forwards the platform's per-frame callback to an overload that receives the animator as an
 * AnimationValue.
 */
package com.selrara.fiinote.android.animation;

import android.animation.ValueAnimator;

/**
 * Told of every frame of an AnimationValue.
 */
public interface AnimationUpdateListener extends ValueAnimator.AnimatorUpdateListener {
	void onAnimationUpdate(AnimationValue animation);

	@Override
	default void onAnimationUpdate(ValueAnimator animation) {
		// Any other animator type fails here with a ClassCastException.
		onAnimationUpdate((AnimationValue) animation);
	}
}
