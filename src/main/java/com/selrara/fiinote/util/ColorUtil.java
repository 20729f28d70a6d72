package com.selrara.fiinote.util;

public final class ColorUtil {
	private ColorUtil() {
	}

	/** A colour that may lack alpha (0xRRGGBB) as an opaque ARGB colour; one with alpha stays. */
	public static int toArgb(int color) {
		return (color >>> 24) == 0 ? CommonUtils.withAlpha(0xff, color) : color;
	}
}
