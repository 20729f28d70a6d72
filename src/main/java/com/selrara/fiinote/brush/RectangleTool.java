/*
 * Rectangle tool that rebuilds a shape's path from its first two points, treated as opposite
 * corners. The corners are sorted so that any drag direction yields a valid rectangle, and the
 * bounds are padded by half the stroke width.
 */
package com.selrara.fiinote.brush;

import android.graphics.Path;

import com.selrara.fiinote.brush.model.PathShape;

public class RectangleTool extends ShapeTool {

	public RectangleTool(int type) {
		super(type, true, 255, 17, 1);
		active = true;
	}

	@Override
	public final void updatePoints(PathShape shape) {
		if(shape.pointCount >= 4){
			float x0 = shape.points[0];
			float y0 = shape.points[1];
			float x1 = shape.points[2];
			float y1 = shape.points[3];
			float left = x1 > x0 ? x0 : x1;
			float right = x1 > x0 ? x1 : x0;
			float top = y1 > y0 ? y0 : y1;
			float bottom = y1 > y0 ? y1 : y0;
			shape.path.rewind();
			shape.path.addRect(left, top, right, bottom, Path.Direction.CCW);
			// Half the stroke width, rounded. For example, strokeWidth 5 gives (int)(2.5 + 0.5) =
			// 3, which covers the half of the stroke that lies outside the edge.
			int margin = (int)(shape.strokeWidth/2.f + 0.5f);
			shape.bounds.set(left - margin, top - margin, right + margin, bottom + margin);
			shape.pixelWidth = (int)(right - left);
		}
	}

}
