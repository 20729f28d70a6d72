/*
 * Base for freehand brushes that turn touch points into a smoothed stroke of quadratic curves,
 * with optional arrow heads. isHitAt starts a stroke, isInRegion appends a straight segment, and
 * isInArea appends a curve ending at the midpoint of each pair of points while growing the shape
 * bounds and the redraw rectangle. attach rebuilds the whole path from the stored points. Between
 * these calls, startX/startY and lastX/lastY carry the last curve end and the last raw point, so
 * the calls for one stroke must arrive in order. drawStroke draws a fixed S-curve preview, and
 * subclasses supply the line drawing.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.config.AppSettings;

public abstract class SmoothStrokeTool extends Brush{

	protected SmoothStrokeTool(int type, float width, float smoothingX, float smoothingY, int opacity, boolean hasStartCap, boolean hasEndCap,
                               boolean needsLayerOpt, int alpha) {
		super(type, width, smoothingX, smoothingY, opacity, false, hasStartCap, hasEndCap, needsLayerOpt, alpha);
	}
	
	protected abstract void drawPathLine(Canvas canvas, Path path);
	
	/**
	 * Implementations must accept a null canvas, because isHitAt passes one.
	 */
	protected abstract void drawElementLine(Canvas canvas, PathShape shape);
	
	@Override
	public final Element createElement(int color, float[] ex, float px){
		// Packs alpha into the top byte over the color's RGB; for example, alpha 0x80 and color
		// 0xFF112233 give 0x80112233. The width is converted through DENSITY/px.
		return new PathShape(type, alpha << 24 | (color & 0xFFFFFF), width * AppSettings.DENSITY/px, this.color , ex, false, null, true);
	}
	private float startX,startY;
	protected float lastX,lastY;
	/**
	 * Preview shape, created on the first drawStroke call and reused on later calls.
	 */
	private PathShape shape ;
	/**
	 * Writes the last raw point followed by the last curve start; the values are not sorted into a
	 * rectangle.
	 */
	public final void writeBounds(float[] tmpRect) {
		tmpRect[0] = lastX;
		tmpRect[1] = lastY;
		tmpRect[2] = startX;
		tmpRect[3] = startY;
	}
	
	@Override
	public final void drawStroke(
			Context ctx, 
			BrushRegistry brushes, 
			Canvas canvas,
			int viewWidth, int viewHeight, int px,int color, float pixelWidth, int opacity, Path outRegion)
	{
        float vCenter = viewHeight/2.f;
		// The first call creates the preview with px as its color. It draws two quadratic halves
		// inset 15 dp from each side: the left half dips toward the bottom of the view and the
		// right half rises toward the top, and they meet at the centre.
		if(shape == null){
			shape = (PathShape) createElement(px, new float[8], 1);
			shape.strokeWidth = pixelWidth;
			shape.styleFlags = opacity;
			drawElementLine(canvas, shape);
			shape.path.moveTo(15*AppSettings.DENSITY, vCenter);
			shape.path.quadTo((15*AppSettings.DENSITY +viewWidth/2.f)/2.f, viewHeight, viewWidth / 2.f, vCenter);
			shape.path.moveTo(viewWidth/2.f, vCenter);
			shape.path.quadTo((viewWidth-15*AppSettings.DENSITY +viewWidth/2.f)/2.f, 0, viewWidth-15*AppSettings.DENSITY, vCenter);
			// Four points, so that sIndex and eIndex each find a point more than 10 dp from its
			// end. The inner points sit 10 dp inward and 5 dp off centre, 15 dp away in total.
			shape.addPoint(15*AppSettings.DENSITY, vCenter);
			shape.addPoint(15*AppSettings.DENSITY+10*AppSettings.DENSITY   , 10*AppSettings.DENSITY/2.f + vCenter);
			shape.addPoint(viewWidth-15*AppSettings.DENSITY-10*AppSettings.DENSITY , vCenter   - 10*AppSettings.DENSITY/2.f) ;
			shape.addPoint(viewWidth - 15*AppSettings.DENSITY , vCenter);
		}else{
			shape.color = px;
			shape.strokeWidth = pixelWidth;
			shape.styleFlags = opacity;
			// Later calls update color, width and flags. The curve is rebuilt for the current view
			// size only when solid is false, so solid brushes keep the curve from the first call.
			if(!solid){
				shape.path.rewind();
				shape.path.moveTo(15*AppSettings.DENSITY, vCenter);
				shape.path.quadTo((15*AppSettings.DENSITY +viewWidth/2.f)/2.f, viewHeight, viewWidth / 2.f, vCenter);
				shape.path.moveTo(viewWidth/2.f, vCenter);
				shape.path.quadTo((viewWidth-15*AppSettings.DENSITY +viewWidth/2.f)/2.f, 0, viewWidth-15*AppSettings.DENSITY, vCenter);
			}
		}
		// Draws with pixelWidth 1 and no text. Any arrow heads go into the outRegion the caller
		// passes.
		drawTextWithFlag(ctx, brushes, canvas, shape, outRegion, 1, null, null, false, 1, false);
	}
	
	@Override
	public final void drawTextWithFlag(Context ctx, 
			BrushRegistry brushes, 
			Canvas canvas,
			final Element shape0,
			final Path outRegion,
			float pixelWidth,
			String text,
			String fontName,
			boolean absWidth, int alignment, boolean clipRect){
		PathShape shape = (PathShape) shape0;
		drawElementLine(canvas, shape);
		drawPathLine(canvas, shape.path);
		// Arrow heads are added through outRegion only while the shape is not visible. attach sets
		// visible after putting the heads into the path itself, so they are not drawn twice.
		if(shape.pointCount>= 4 && !solid && this.color != -1 && !shape.visible)
		{
			outRegion.rewind();
			buildSmoothPath(shape, outRegion);
			drawPathLine(canvas, outRegion);
		}
	}
	
	@Override
	public final boolean isHitAt(
			Element tmp,
			float x, float y, int opacity, float px){
		// Starts a stroke at (x, y) and resets both tracked points. Setting bounds.right to
		// -Float.MAX_VALUE marks the bounds as empty; isInRegion, isInArea and attach all test for
		// that marker.
		PathShape shape = ((PathShape)tmp);
		startX = x;
		lastX = x;
		startY = y;
		lastY = y;
		shape.path.moveTo(x,y);
		shape.addPoint(x,y);
		shape.bounds.right = -Float.MAX_VALUE;
		
		drawElementLine(null, shape);
		
		return true;
	}
	
	@Override
	public final boolean isInRegion(
			Element tmp, 
			boolean hasLayer, 
			float x, float y){	
		PathShape shape = ((PathShape)tmp);
		// With a layer, the point shifts by two thirds of the stroke width on both axes; for
		// example, width 6 moves it by 4.
		if(hasLayer){
			x = x + shape.strokeWidth*2.f/3.f;
			y = y + shape.strokeWidth*2.f/3.f;
		}
		shape.path.lineTo(x, y);
		shape.addPoint(x, y);
		
		// The box spans from the stroke start to the new point. startX/startY are left unchanged
		// here.
		float left = Math.min(x,startX);
		float right = Math.max(x,startX);
		float top = Math.min(y,startY);
		float bottom = Math.max(y,startY);
		
		// Arrow heads need a wider margin around the stroke.
		int margin = !solid && color != -1 && (8 == (shape.styleFlags & 8)
				|| 32 == (shape.styleFlags & 32)
				|| 16 == (shape.styleFlags & 16)
				)  ?(int)(getSize(tmp)* 2.5f + 1 + 10*AppSettings.DENSITY) : ((int)(getSize(tmp)) >> 1) + 1;
		
		// The first box after isHitAt replaces the empty bounds, and later boxes are unioned in.
		// Example margins: size 4 without arrows gives (4>>1)+1 = 3; with arrows at density 2 it
		// gives (int)(10 + 1 + 20) = 31.
		if(shape.bounds.right == -Float.MAX_VALUE){
			shape.bounds.set(left - margin, top - margin, right + margin, bottom + margin);
		}
		else shape.bounds.union(left - margin, top - margin, right + margin, bottom + margin);
		
		lastX = x;
		lastY = y;
		return true;
	}
	
	@Override
	public final boolean isInArea(Element tmp, boolean hasLayer, float x, float y, int color, Rect redrawBounds, Canvas tmpCanvas, Path outRegion, float px) {
		PathShape shape = ((PathShape)tmp);
		
		// With a layer, moves under 1 dp on both axes return false. lastX/lastY stay put, so the
		// next point is measured from the same place.
		if(hasLayer && Math.abs(lastX - x) < 1*AppSettings.DENSITY  && Math.abs(lastY - y)  < 1*AppSettings.DENSITY){
				return false;
		}
		// The curve runs from the previous midpoint, with the last raw point as its control, to
		// the midpoint of the last and new points. For example, last (0,0) and new (10,4) end the
		// curve at (5,2).
		float y2 = (lastY + y)/2.f;
		float x2 = (lastX + x)/2.f;

		shape.path.quadTo(lastX, lastY, x2, y2);
		shape.addPoint(x,y);
		// Without a layer, only this new segment is drawn to tmpCanvas, starting at startX/startY,
		// rather than the whole path.
		if(!needsLayer()){
			outRegion.rewind(); 
			outRegion.moveTo(startX, startY);
			outRegion.quadTo(lastX, lastY, x2, y2);
			drawPathLine(tmpCanvas, outRegion);
		}
		
		// The box covers the control point and the curve end. While either the bounds or the
		// redraw rectangle is still empty, the box is also stretched to include the segment start.
		float left = Math.min(lastX,x2);
		float right = Math.max(lastX,x2);
		float top = Math.min(lastY,y2);
		float bottom = Math.max(lastY,y2);
	
		if(shape.bounds.right == -Float.MAX_VALUE || redrawBounds.right == Integer.MIN_VALUE){
			if(!(left < startX)) left = startX;
			if(!(right > startX)) right = startX;
			if(!(top < startY)) top = startY;
			if(!(bottom > startY)) bottom = startY;
		}
		
		int margin  = !solid && this.color != -1 && ( 8 == (shape.styleFlags & 8)
		|| 32 == (shape.styleFlags & 32)
		|| 16 == (shape.styleFlags & 16)
		) ?(int)(getSize(tmp)* 2.5f + 1 + 10*AppSettings.DENSITY) : ((int)(getSize(tmp)) >> 1) + 1;
		
		if(shape.bounds.right == -Float.MAX_VALUE)
			shape.bounds.set(left - margin, top - margin, right + margin, bottom + margin);
			else shape.bounds.union(left - margin, top - margin, right + margin, bottom + margin);
		
		// Integer.MIN_VALUE in right marks an empty redraw rectangle. The first segment sets it,
		// and later segments union into it.
		if(redrawBounds.right == Integer.MIN_VALUE)
		redrawBounds.set((int)(left - margin), (int)(top - margin), 
						 (int)(right + margin), (int)(bottom + margin));
		else redrawBounds.union((int)(left - margin), (int)(top - margin), 
				 			   (int)(right + margin), (int)(bottom + margin));
				
		// The new midpoint becomes the start of the next curve, and the raw point becomes its
		// control.
		startY = y2;
		startX = x2;
		lastX = x;
		lastY = y;
		
		return true;
	}
	
	@Override
	public final void attach(Element tmp){
		PathShape shape = ((PathShape)tmp);
		// Needs at least two points, since pointCount counts floats. The path and bounds are
		// rebuilt with the same midpoint rule as isInArea; shapes with fewer points are left
		// untouched.
		if(shape.pointCount >= 4)
		{
			shape.path.rewind();
			// An inverted empty rectangle whose right edge is the marker the loop checks.
			shape.bounds.left = Float.MAX_VALUE;
			shape.bounds.top = Float.MAX_VALUE;
			shape.bounds.right = -Float.MAX_VALUE;
			shape.bounds.bottom = -Float.MAX_VALUE;
			
			shape.path.moveTo(shape.points[0], shape.points[1]);
			// x, y: previous raw point (control point); midX, midY: end of the previous segment
			float x = shape.points[0];
			float y = shape.points[1];
			float midX = x;
			float midY = y;
			int margin = !solid && this.color != -1 && ( 8 == (shape.styleFlags & 8)
			|| 32 == (shape.styleFlags & 32)
			|| 16 == (shape.styleFlags & 16)
			)? (int)(getSize(tmp)*2.5f + 1 + 10*AppSettings.DENSITY) : ((int)(getSize(tmp)) >> 1) + 1;
		
			// Covers only the interior points; the last point is joined by a straight line after
			// the loop. For example, 3 points (pointCount 6) run the loop once, with i = 2.
			for (int i = 2; i < shape.pointCount - 2; i+=2 ) {
				
				float x0 = shape.points[i];
				float y0 = shape.points[i+1];   
			    float y2 = (y + y0)/2.f;
				float x2 = (x + x0)/2.f;
				shape.path.quadTo(x, y, x2, y2);
				
				
				float left = Math.min(x,x2);
				float right = Math.max(x,x2);
				float top = Math.min(y,y2);
				float bottom = Math.max(y,y2);
				
				if(shape.bounds.right == -Float.MAX_VALUE){
					if(!(left < midX)) left = midX;
					if(!(right > midX)) right = midX;
					if(!(top < midY)) top = midY;
					if(!(bottom > midY)) bottom = midY;
				}	
				
				if(shape.bounds.right == -Float.MAX_VALUE)
					shape.bounds.set(left - margin, top - margin, right + margin, bottom + margin);
				else shape.bounds.union(left - margin, top - margin, right + margin, bottom + margin);
				
				midY = y2;
				midX = x2;
				y = y0;
				x = x0;
			}
			float x0 = shape.points[shape.pointCount - 2];
			float y0 = shape.points[shape.pointCount - 1];
				
			shape.path.lineTo(x0, y0);
			
			// Marks the path as final, which stops drawTextWithFlag from adding arrow heads again.
			shape.visible = true;
			
			if(!solid && this.color != -1){
			buildSmoothPath(shape, shape.path);	
			}
			
			float left = Math.min(x0,midX);
			float right = Math.max(x0,midX);
			float top = Math.min(y0,midY);
			float bottom = Math.max(y0,midY);
			
			if(shape.bounds.right == -Float.MAX_VALUE)
				shape.bounds.set(left - margin, top - margin, right + margin, bottom + margin);
			else shape.bounds.union(left - margin, top - margin, right + margin, bottom + margin);
		}
	}
	
	// Adds arrow heads at the start (flag 8), the end (flag 16) or both ends (flag 32) of the stroke.
	private static void buildSmoothPath(PathShape shape, Path outPath) {
		// Each head points from the first stored point more than 10 dp from the end toward that
		// end. If no start point qualifies, the method returns and skips any end arrow as well.
		if (8 == (shape.styleFlags & 8) || 32 == (shape.styleFlags & 32)) {
			float x0 = shape.points[0];
			float y0 = shape.points[1];			
			int index = sIndex(shape,x0, y0);
			if (index < shape.pointCount) {
				float x = shape.points[index];
				float y = shape.points[index + 1];
				addArrow(shape.strokeWidth, x, y, x0, y0, outPath);
			} else return;
		}
		if (16 == (shape.styleFlags & 16) || 32 == (shape.styleFlags & 32)) {
			float x0 = shape.points[shape.pointCount - 2];
			float y0 = shape.points[shape.pointCount - 1];			
			int index = eIndex(shape,x0, y0);
			if (index >= 0) {
				float x = shape.points[index];
				float y = shape.points[index + 1];
				addArrow(shape.strokeWidth, x, y, x0, y0, outPath);
			} else return;
		}
	}
	/**
	 * Scans forward from the second point for the first whose Manhattan distance from the end
	 * exceeds 10 dp, and returns pointCount if none does. For example, at density 2 an offset of
	 * (12, 9) sums to 21, which is over 20, so that point is chosen.
	 */
	private static int sIndex(PathShape shape, float xEnd, float yEnd) {
		for (int index = 2; index < shape.pointCount; index += 2) {
			if (Math.abs(shape.points[index] - xEnd) + Math.abs(shape.points[index + 1] - yEnd) > 10*AppSettings.DENSITY) {
				return index;
			}
		}
		return shape.pointCount;
	}
	/**
	 * Scans backward from the second-to-last point and returns -1 when every point lies within 10
	 * dp.
	 */
	private static int eIndex(PathShape shape , float xEnd, float yEnd) {
		for (int index = shape.pointCount - 4; index >= 0; index -= 2) {
			if (Math.abs(shape.points[index] - xEnd) + Math.abs(shape.points[index + 1] - yEnd) > 10*AppSettings.DENSITY) {
				return index;
			}
		}
		return -1;
	}
	
    /**
     * Both accessors cast without a check, so only PathShape elements may be passed.
     */
    public final int getColorOf(Element tmp) {
        return ((PathShape)tmp).color;
    }

    public final float getWidthOf(Element tmp) {
        return ((PathShape)tmp).strokeWidth;
    }
}
