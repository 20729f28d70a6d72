/*
 * Interface for reading a stroke element's color and width and filling a four-float array.
 */
package com.selrara.fiinote.brush;

import com.selrara.fiinote.brush.model.Element;

public interface StrokeAttributes {
	public abstract void writeBounds(float[] tmpRect);
	public abstract int getColorOf(Element tmp);
	public abstract float getWidthOf(Element tmp);
}
