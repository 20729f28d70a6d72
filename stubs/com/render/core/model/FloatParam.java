package com.render.core.model;

/**
 * Stand-in for the PDF code's real-number operand.
 */
public final class FloatParam {

	private final float value;

	public FloatParam(float value) {
		this.value = value;
	}

	public float floatValue() {
		return value;
	}
}
