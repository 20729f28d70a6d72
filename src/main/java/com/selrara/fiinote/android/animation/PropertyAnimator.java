package com.selrara.fiinote.android.animation;

import android.animation.ValueAnimator;

import java.lang.reflect.Method;

/**
 * Animates a float property of its target through the target's setter, e.g. "alpha" through
 * setAlpha(float).
 */
public final class PropertyAnimator extends AnimationValue implements ValueAnimator.AnimatorUpdateListener {

	private Object target;
	private String propertyName;
	private float[] values;
	private Method setter;

	public PropertyAnimator() {
		// Until values are given the animator runs in place.
		setFloatValues(0, 0);
		addUpdateListener(this);
	}

	public static PropertyAnimator ofFloat(Object target, String propertyName, float[] values) {
		PropertyAnimator animation = new PropertyAnimator();
		animation.target = target;
		animation.propertyName = propertyName;
		animation.setFloatValues(values);
		return animation;
	}

	/** A new animator with the same target, property, values, timing and interpolator. */
	public PropertyAnimator copy() {
		PropertyAnimator animation = new PropertyAnimator();
		animation.target = target;
		animation.propertyName = propertyName;
		if (values != null)
			animation.setFloatValues(values);
		animation.setDuration(getDuration());
		animation.setStartDelay(getStartDelay());
		animation.setInterpolator(getInterpolator());
		return animation;
	}

	@Override
	public void setFloatValues(float... values) {
		super.setFloatValues(values);
		this.values = values.clone();
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
		setter = null;
	}

	@Override
	public void setTarget(Object target) {
		if (this.target != target)
			setter = null;
		this.target = target;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		if (target == null || propertyName == null || propertyName.length() == 0)
			return;
		try {
			if (setter == null)
				setter = target.getClass().getMethod(
						"set" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1), float.class);
			setter.invoke(target, (Float) getAnimatedValue());
		} catch (Exception e) {
			// A target without the setter is not animated.
		}
	}
}
