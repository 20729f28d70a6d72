package com.selrara.fiinote.g.c.c.path;

import android.graphics.Matrix;

import com.selrara.fiinote.util.CommonUtils;

import java.io.InputStream;

/**
 * Decodes a uniform scale from 12 bytes: two ints for the pivot, then a float factor. toMatrix
 * builds a matrix scaling both axes about that pivot.
 */
public final class ScaleTransform implements Transform {
	// Pivot
	public float pivotX, pivotY;
	// Scale
	public float scale;

	private ScaleTransform() {
	}

	public static ScaleTransform read(InputStream in, byte[] buffer)
			throws Exception {
		ScaleTransform xform = new ScaleTransform();
		if (8 != in.read(buffer, 0, 8))
			throw new Exception();
		xform.pivotX = CommonUtils.getInt(buffer, 0);
		xform.pivotY = CommonUtils.getInt(buffer, 4);
		if (4 != in.read(buffer, 0, 4))
			throw new Exception();
		xform.scale = CommonUtils.readFloat(buffer, 0);
		return xform;
	}

	@Override
	public final Matrix toMatrix() {
		Matrix matrix = new Matrix();
		// The pivot stays fixed: scale 2 about (10,10) maps (15,10) to (20,10).
		matrix.setScale(scale, scale, pivotX, pivotY);
		return matrix;
	}

}
