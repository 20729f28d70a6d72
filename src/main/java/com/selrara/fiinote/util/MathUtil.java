package com.selrara.fiinote.util;

public final class MathUtil {
	private MathUtil() {
	}

	/** The length of the vector (x, y). */
	public static float length(float x, float y) {
		return CommonUtils.hypotenuse(x, y);
	}
}
