/*
 * Transform payload that PageItem turns into a Matrix for concatenation.
 */
package com.selrara.fiinote.g.c.c.path;

import android.graphics.Matrix;

public interface Transform {

	public Matrix toMatrix();
	
}
