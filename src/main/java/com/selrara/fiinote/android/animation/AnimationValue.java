package com.selrara.fiinote.android.animation;

import android.animation.ValueAnimator;

/**
 * A value animator that end listeners see as an AnimationEvent.
 */
public class AnimationValue extends ValueAnimator implements AnimationEvent {

	public static AnimationValue ofFloat(float... values) {
		AnimationValue animation = new AnimationValue();
		animation.setFloatValues(values);
		return animation;
	}
}
