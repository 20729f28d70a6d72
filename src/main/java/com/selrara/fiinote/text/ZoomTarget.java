/*
 * Contract for an object that fills a matrix for a scale and reports a state.
 */
package com.selrara.fiinote.text;

import android.graphics.Matrix;

public interface ZoomTarget {
	void transformByScale(float scale, Matrix outMatrix);
	int getState();
}
