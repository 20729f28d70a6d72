/*
 * Builds an oval path inscribed in the rectangle spanned by a shape's first two points, then sets
 * the shape's bounds, padded by half the stroke, and its width.
 */
package com.selrara.fiinote.brush;

import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.brush.model.PathShape;

public final class OvalTool extends ShapeTool{
	public OvalTool() {
		super(4, true, 255, 17 , 1);
		active = true;
	}
	
	@Override
	public final void updatePoints(PathShape element){
		// Until both corners exist, the path and bounds are left unchanged.
		if(element.pointCount < 4)
			return;

		float l = element.points[0];
		float t  = element.points[1];
		float r  = element.points[2];
		float b  = element.points[3];
		
		RectF rect = new RectF();
		
		// Orders the corners so a drag in any direction yields a rectangle with left at most right
		// and top at most bottom.
		if(r > l){
			rect.left = l;
			rect.right = r;
		}else{
			rect.left = r;
			rect.right = l;
		}
		if(b  > t){
			rect.top = t;
			rect.bottom = b;
		}else{
			rect.top = b;
			rect.bottom = t;
		}
		
		element.path.rewind();
		element.path.addOval(rect,Path.Direction.CCW);
		
		// Half the stroke width, rounded: 5 gives 3 and 4 gives 2, padding the bounds so the
		// stroke's outer edge stays inside.
		int d = (int)(element.strokeWidth / 2 + 0.5f);
		
		element.bounds.set(rect.left - d, rect.top - d, rect.right + d, rect.bottom + d);
		// pixelWidth is the oval's own width without that padding.
		element.pixelWidth = (int)(rect.right -rect.left);
	}
}
