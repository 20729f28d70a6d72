package com.render.base.geom.affine;

/**
 * Stand-in for the PDF code's affine transform values: the six entries of a 2D affine matrix.
 */
public final class AffineValues {

	private final double scaleX, skewY, skewX, scaleY, translateX, translateY;

	public AffineValues(double scaleX, double skewY, double skewX, double scaleY, double translateX, double translateY) {
		this.scaleX = scaleX;
		this.skewY = skewY;
		this.skewX = skewX;
		this.scaleY = scaleY;
		this.translateX = translateX;
		this.translateY = translateY;
	}

	public double getScaleX() {
		return scaleX;
	}

	public double getSkewY() {
		return skewY;
	}

	public double getSkewX() {
		return skewX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public double getTranslateX() {
		return translateX;
	}

	public double getTranslateY() {
		return translateY;
	}
}
