/*
 * Decodes a rotation from 12 bytes: two ints for the pivot and an int angle in degrees. toMatrix
 * turns it into an Android rotation matrix about that pivot.
 */
package com.selrara.fiinote.g.c.c.path;

import android.graphics.Matrix;

import com.selrara.fiinote.util.CommonUtils;

import java.io.InputStream;

public final class RotateTransform implements Transform {
	// Pivot
	public float centerX, centerY;
	// Rotation angle in degrees
	public int angle;

	private RotateTransform() {
	}

	public static RotateTransform read(InputStream in, byte[] buffer)
			throws Exception {
		RotateTransform xform = new RotateTransform();
		if (8 != in.read(buffer, 0, 8))
			throw new Exception();
		// The pivot is stored as integers and widened to float, so the pivot is always a whole
		// number.
		xform.centerX = CommonUtils.getInt(buffer, 0);
		xform.centerY = CommonUtils.getInt(buffer, 4);
		if (4 != in.read(buffer, 0, 4))
			throw new Exception();
		xform.angle = CommonUtils.getInt(buffer, 0);
		return xform;
	}

	@Override
	public final Matrix toMatrix() {
		Matrix matrix = new Matrix();
		// A rotation of angle degrees about the pivot; for example, 90 about (10,10) maps (20,10)
		// to (10,20).
		matrix.setRotate(angle, centerX, centerY);
		return matrix;
	}

}
