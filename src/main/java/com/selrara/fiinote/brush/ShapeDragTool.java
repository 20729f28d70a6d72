/*
 * Turns a drag into a right-angled connector whose first point stays fixed. updateLine, isInRegion
 * and isInArea compare the pointer with the tool's lastX and lastY, pick the axis that moved more,
 * and write three vertices into points 2 to 7 so the tail bends at right angles toward the
 * pointer. updatePoints then rebuilds the path, closes it for smooth shapes or adds arrowheads
 * chosen by style flags, and recomputes bounds. attach replays that rebuild for a shape with
 * enough points.
 */
package com.selrara.fiinote.brush;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.config.AppSettings;

public final class ShapeDragTool extends ShapeTool{
	public ShapeDragTool() {
		super(11, false, 255, 17,1);
	}
	
	@Override
	public final Element createElement(int pathIndex, float[] points, float scale) {
		// The top 8 bits carry alpha and the low 24 the path index: alpha 255 with index 5 gives
		// 0xFF000005, and index bits above 24 are dropped. Width is converted from dp to pixels
		// and divided by scale.
		return new PathShape(type,(alpha<<24) | (pathIndex & 0xffffff) , width * AppSettings.density / scale, color,points, true,null,false);
	}
	
	public final boolean updateLine(Element element,float touchX,float touchY,float snapX,float snapY){
		PathShape shape = (PathShape)element;
		
		float lastX = this.lastX;
		float lastY = this.lastY;
		
		float newLastX  = snapX;
		float newLastY  = snapY;
		float newTouchX = snapX;
		float newTouchY = snapY;
		
		// When horizontal motion dominates, last (0,0), snap (50,10) and touch (100,20) give bends
		// (50,0) and (50,20) before (100,20); otherwise both bends sit at snapY instead.
		if(Math.abs(snapX - lastX) > Math.abs(snapY - lastY)){
			newLastY = lastY;
			newTouchY = touchY;
		}else{
			newLastX = lastX;
			newTouchX = touchX;
		}
		
		// When this check fails, the points are left untouched and false tells the caller nothing
		// changed.
		if((lastX  != newLastX || lastY  != newLastY)  && !(touchX == newTouchX && lastY == newTouchY)){
			// Capacity is grown before indexes 4 to 7 are written; the count is fixed at eight
			// coordinates, four vertices.
			shape.ensureCapacity(8);
			shape.pointCount = 8;
			
			shape.points[2] = newLastX;
			shape.points[3] = newLastY;
			shape.points[4] = newTouchX;
			shape.points[5] = newTouchY;
			shape.points[6] = touchX;
			shape.points[7] = touchY;  
			
			updatePoints(shape);
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public final boolean isInRegion(Element element,boolean fastHit,float mx, float my){
		float lastX = this.lastX;
		float lastY = this.lastY;
		
		// Moves under 1dp on both axes are ignored; otherwise the snap point is the midpoint
		// between the last point and the pointer.
		if(Math.abs(mx-lastX) < 1 * AppSettings.density && Math.abs(my-lastY) < 1 * AppSettings.density)
			return false;
		
		return updateLine(element, mx, my, (lastX + mx) / 2, (lastY + my) / 2);
	}
	
	@Override
	public final boolean isInArea(Element element,boolean fastHit,float cx, float cy, int reservedBottom, Rect textBounds,Canvas canvas, Path clipPath,float baseScale){
		// The 1dp jitter filter applies only when fastHit is set; past it, this always rewrites
		// the points and returns true.
		if(fastHit && Math.abs(this.lastX-cx) < 1 * AppSettings.density && Math.abs(this.lastY-cy) < 1 * AppSettings.density)
				return false;
		
		PathShape shape = (PathShape)element;
		
		float lastX = this.lastX;
		float lastY = this.lastY;
		float newLastX = (lastX+cx) / 2;
		float newLastY = (lastY+cy) / 2;
		float newTouchX = cx;
		float newTouchY = cy;
		
		// Halving does not change which offset is larger, so this picks the axis the pointer moved
		// most along: last (0,0) and pointer (100,20) give bends (50,0) and (50,20), then
		// (100,20).
		if(Math.abs( newLastX - lastX ) > Math.abs( newLastY - lastY )){
			newTouchX = newLastX;
			newLastY = lastY;
		}else{
			newTouchY = newLastY;
			newLastX = lastX;
		}
		
		shape.ensureCapacity(8);
		shape.pointCount = 8;
		
		shape.points[2] = newLastX;
		shape.points[3] = newLastY;
		shape.points[4] = newTouchX;
		shape.points[5] = newTouchY;
		shape.points[6] = cx;
		shape.points[7] = cy;
		
		updatePoints(shape);
		return true;
	}
	
	@Override
	public final void updatePoints(PathShape shape){
		shape.path.rewind();
		shape.path.moveTo(shape.points[0], shape.points[1]);
		
		// Vertices are read as x,y pairs from index 2 onward.
		for(int i =2 ; i < shape.pointCount ; i+= 2)
			shape.path.lineTo(shape.points[i], shape.points[i+1]);
		
		// Smooth shapes are closed back to the start. Otherwise arrowheads are added only when the
		// tool is not solid and the color is not -1.
		if(shape.smooth){
			shape.path.lineTo(shape.points[0], shape.points[1]);
		}else if(!solid && color != -1){
			Path path = shape.path;  
			float startX = shape.points[0];
			float startY = shape.points[1];
			float endX = shape.points[2];
			float endY = shape.points[3];
			// The last four coordinates are the two ends of the final segment; with eight
			// coordinates that is indexes 4 to 7.
			float lastX = shape.points[shape.pointCount-4];
			float lastY = shape.points[shape.pointCount-3];
			float touchX = shape.points[shape.pointCount-2];
			float touchY = shape.points[shape.pointCount-1];  
			// Flag 8 puts an arrowhead at the start, pointing along the first segment toward it;
			// flag 0x10 puts one at the end of the final segment; 0x20 adds both.
			if (8 == (shape.styleFlags & 8)
					|| 32 == (shape.styleFlags & 0x20))
				addArrow(shape.strokeWidth, endX, endY, startX,startY, path);
			
			if (16 == (shape.styleFlags & 0x10)
					|| 32 == (shape.styleFlags & 0x20))
				addArrow(shape.strokeWidth, lastX, lastY, touchX,touchY, path);
		}
		
		int border = getSpacing(shape);
    	// Bounds start at the first point and grow to include each vertex; arrowheads add nothing
    	// here, and only the border inset below widens them.
    	shape.bounds.left = shape.points[0];
    	shape.bounds.top = shape.points[1];
    	shape.bounds.right = shape.points[0];
    	shape.bounds.bottom = shape.points[1];
    	for(int i =2 ; i < shape.pointCount ; i+= 2)
    		shape.bounds.union(shape.points[i],shape.points[i+1]);
    	
		// pixelWidth is taken before the inset, so it excludes the border.
		shape.pixelWidth = (int)(shape.bounds.width());
		shape.bounds.inset(-border, -border);
	}
	
	@Override
	public final void attach(Element element){
		PathShape shape = (PathShape)element;
		
		// Shapes with fewer than three vertices are left as they are.
		if(shape.pointCount < 6)
			return;
		updatePoints(shape);
		
		if(shape.smooth){
			// For smooth shapes, the rebuilt path is mapped through the shape's matrix and the
			// bounds are recomputed from it.
			shape.path.transform(shape.matrix);
			shape.updateBounds();
		}
	}
}
