/*
 * Declares two overlay draw calls taking a canvas, scroll offsets and scale, with either an
 * anti-alias flag or a Matrix.
 */
package com.selrara.fiinote.editor.stroke;

import android.graphics.Canvas;
import android.graphics.Matrix;

public interface OverlayRenderer {

	public abstract boolean drawWithFlag(Canvas canvas, final int scrollX,
			final int scrollY, float scale, boolean antiAlias);

	public abstract void drawWithMatrix(Canvas canvas, final int scrollX,
			final int scrollY, float scale, Matrix matrix);
	
}
