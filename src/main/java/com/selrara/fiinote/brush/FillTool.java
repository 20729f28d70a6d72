/*
 * Base for tools that show a stroke as a row of separate marks from drawPoint. isHitAt starts a
 * stroke, then isInRegion or isInArea extend it per move. They share startX/startY/lastX/lastY and
 * treat bounds.right == -Float.MAX_VALUE as "bounds unset", so isHitAt must come first. isInArea
 * builds a quadratic path through the midpoints of successive samples, and attach rebuilds that
 * path and its bounds from the stored points. drawSmoothed walks the same midpoints to place marks
 * at least twice the tool size apart.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.brush.model.VectorElement;
import com.selrara.fiinote.config.AppSettings;

public abstract class FillTool extends Brush{

	protected FillTool(int type) {
		super(type, 0, 0, 0, 255, false, false, false, true, 0xFF);
		this.paint.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	}

	protected float startX;
	protected float startY;
	protected float lastX;
	protected float lastY;  
	protected Matrix matrix=new Matrix();
	protected final Paint paint=new Paint();

	@Override
	public final Element createElement(int alpha,float[] points,float scale){
		return new VectorElement(type, -1, 0, points,null);
	}

	/**
	 * The preview places four marks on the vertical centre line, 15dp in from each edge and a
	 * third of the remaining width apart.
	 */
	@Override
	public final  void drawStroke(Context c,BrushRegistry reg,Canvas canvas,int width,int height,int foreColor,int backColor,float scaleT,int unused, Path unused2){
		int i=0;
		float midY = height / 2f;
		float marginLeft=15f*AppSettings.density;
		float len=(width-marginLeft*2)/3;
		drawPoint(canvas, i++,marginLeft,midY);
		drawPoint(canvas, i++, marginLeft+len,midY);
		drawPoint(canvas, i++, marginLeft+len*2,midY);
		drawPoint(canvas, i++, width-marginLeft,midY);
	}

	/**
	 * Twice the tool size; drawSmoothed uses it as the minimum gap between marks.
	 */
	protected float getStrokeWidth2(Element element){
		return getSize(element)*2f;
	}

	protected abstract void drawPoint(Canvas canvas,int index,float cx,float cy);

	/**
	 * Walks the midpoints of successive sample pairs. When a midpoint lies farther than
	 * getStrokeWidth2 from the current anchor, the anchor is drawn (unless inwork) and the
	 * midpoint becomes the new anchor. The index passed to drawPoint counts anchors from 0.
	 */
	private void drawSmoothed(Canvas canvas,PathShape shape,boolean inwork){
		float currentPx;
		float currentPy;
		int pointCount=0;
		float ox=shape.points[0];
		float oy=shape.points[1];
		float px=shape.points[0];
		float py=shape.points[1];
		float minDistance=getStrokeWidth2(shape);
		// pointCount counts floats, not points, so the loop stops before the final x,y pair.
		for(int i=2;i<shape.pointCount-2;i+=2){
			currentPx=shape.points[i];
			currentPy=shape.points[i+1];
			float cx=(px+currentPx)/2;
			float cy=(py+currentPy)/2;
			double dist=Math.hypot(cx-ox, cy-oy);
			if(dist>minDistance){
				if(!inwork)
					drawPoint(canvas, pointCount, ox, oy);
				ox=cx;
				oy=cy;
				pointCount++;
			}
			px=currentPx;
			py=currentPy;
		}
		// The last anchor is always drawn, so a stroke with a single sample still gets one mark;
		// in live mode this is the only mark drawn per call.
		drawPoint(canvas, pointCount, ox, oy);
		pointCount++;
		// The final sample gets its own mark only when it lies farther than the minimum gap from
		// the last anchor.
		if(!inwork){
			currentPx=shape.points[shape.pointCount-2];
			currentPy=shape.points[shape.pointCount-1];
			if(Math.hypot(currentPx-ox, currentPy-oy)>minDistance){
				drawPoint(canvas, pointCount, currentPx, currentPy);
			}
		}
	}

	@Override
	public final void drawTextWithFlag(Context c,BrushRegistry reg,Canvas canvas,Element element,Path temp,float dpi,String unused,String unused2,boolean unused3,int unused4,boolean unused5){
		drawSmoothed(canvas, (PathShape)element, false);
	}

	/**
	 * Starts a stroke rather than testing a hit. It records the touch as both start and last
	 * position, opens the path there, stores the first sample and marks the bounds as unset.
	 */
	@Override
	public final boolean isHitAt(Element element, float x, float y,int adPt,float dpi) {
		PathShape shape=(PathShape)element;
		this.startX=x;
		this.lastX=x;
		this.startY=y;
		this.lastY=y;
		shape.path.moveTo(x, y);
		shape.addPoint(x, y);
		shape.bounds.right=-Float.MAX_VALUE;
		return true;
	}

	@Override
	public final boolean isInRegion(Element element, boolean adj, float x1, float y1) {
		PathShape shape=(PathShape)element;
		// With adj, the point is shifted one unit on both axes before it is stored.
		if(adj){
			x1+=1f;
			y1+=1f;
		}
		shape.path.lineTo(x1, y1);
		shape.addPoint(x1, y1);
		float minX=Math.min(x1, this.startX);
		float maxX=Math.max(x1, this.startX);
		float minY=Math.min(y1, this.startY);
		float maxY=Math.max(y1, this.startY);
		// Padding is half the size plus one, so a size of 9 pads by 5.
		int dpi=((int)getSize(element)>>1)+1;
		if(shape.bounds.right==-Float.MAX_VALUE)
			shape.bounds.set(minX-dpi, minY-dpi, maxX+dpi, maxY+dpi);
		else 
			shape.bounds.union(minX-dpi, minY-dpi, maxX+dpi, maxY+dpi);
		this.lastX=x1;
		this.lastY=y1;
		return true;
	}

	@Override
	public final boolean isInArea(Element element, boolean adj, float x1,float y1, int adPt, Rect region, Canvas canvas, Path temp, float dpi) {
		// With adj, moves under 1dp on both axes are dropped and false is returned, leaving path
		// and state unchanged.
		if(adj && Math.abs(this.lastX-x1)<1*AppSettings.density && Math.abs(this.lastY-y1)<1*AppSettings.density){
			return false;
		}
		PathShape shape=(PathShape)element;
		float cy=(this.lastY+y1)/2;
		float cx=(this.lastX+x1)/2;
		// The previous sample is the control point and the curve ends at the midpoint, so the path
		// runs half a segment behind the latest sample.
		shape.path.quadTo(this.lastX, this.lastY, cx, cy);
		shape.addPoint(x1, y1);
		this.drawSmoothed(canvas, shape, true);
		float minX = Math.min(this.lastX, cx);
		float maxX = Math.max(this.lastX, cx);
		float minY = Math.min(this.lastY, cy);
		float maxY = Math.max(this.lastY, cy);
		// On the first segment for the shape or the region, the box also covers startX/startY,
		// where the curve began.
		if(shape.bounds.right==-Float.MAX_VALUE || region.right==Integer.MIN_VALUE){
			minX=(minX<this.startX?minX:this.startX);
			maxX=(maxX>this.startX?maxX:this.startX);
			minY=(minY<this.startY?minY:this.startY);
			maxY=(maxY>this.startY?maxY:this.startY);
		}
		int radius=((int)getSize(element)>>1)+1;
		if(shape.bounds.right==-Float.MAX_VALUE)
			shape.bounds.set(minX-radius, minY-radius, maxX+radius, maxY+radius);
		else 
			shape.bounds.union(minX-radius, minY-radius, maxX+radius, maxY+radius);
		// region.right == Integer.MIN_VALUE marks an empty dirty area, which is set here;
		// otherwise the area is grown.
		if(region.right==Integer.MIN_VALUE)
			region.set((int)(minX-radius), (int)(minY-radius), (int)(maxX+radius), (int)(maxY+radius));
		else
			region.union((int)(minX-radius), (int)(minY-radius), (int)(maxX+radius), (int)(maxY+radius));
		// startX/startY now hold the curve's end point, the midpoint, which the next call's
		// first-segment box uses.
		this.startY=cy;
		this.startX=cx;
		this.lastX=x1;
		this.lastY=y1;
		return true;
	}

	/**
	 * Rebuilds the path and bounds from the stored points with the same midpoint curves as
	 * isInArea, then ends with a straight line to the last sample. With fewer than two points it
	 * does nothing.
	 */
	@Override
	public final void attach(Element element) {
		PathShape shape=(PathShape)element;
		if(shape.pointCount<4)
			return;
		shape.path.rewind();
		shape.bounds.left=Float.MAX_VALUE;
		shape.bounds.top=Float.MAX_VALUE;
		shape.bounds.right=-Float.MAX_VALUE;
		shape.bounds.bottom=-Float.MAX_VALUE;
		float currentPx;
		float currentPy;
		float ox=shape.points[0];
		float oy=shape.points[1];
		float px=shape.points[0];
		float py=shape.points[1];
		float cx, cy;
		shape.path.moveTo(ox, oy);
		int radius=((int)getSize(shape)>>1)+1;
		for(int i=2;i<shape.pointCount-2;i+=2){
			currentPx=shape.points[i];
			currentPy=shape.points[i+1];
			cy=(py+currentPy)/2;
			cx=(px+currentPx)/2;
			shape.path.quadTo(px, py, cx, cy);
			float minX=Math.min(px, cx);
			float maxX=Math.max(px, cx);
			float minY=Math.min(py,cy);
			float maxY=Math.max(py, cy);
			// While bounds are unset, the first curve's box also takes in the starting point.
			if(shape.bounds.right==-Float.MAX_VALUE){
				minX=(minX<ox?minX:ox);
				maxX=(maxX>ox?maxX:ox);
				minY=(minY<oy?minY:oy);
				maxY=(maxY>oy?maxY:oy);
			}
			if(shape.bounds.right==-Float.MAX_VALUE)
				shape.bounds.set(minX-radius, minY-radius, maxX+radius, maxY+radius);
			else 
				shape.bounds.union(minX-radius, minY-radius, maxX+radius, maxY+radius);
			ox=cx;
			oy=cy;
			px=currentPx;
			py=currentPy;
		}
		currentPx=shape.points[shape.pointCount-2];
		currentPy=shape.points[shape.pointCount-1];
		// The last sample is joined by a straight segment, since no next sample exists to form a
		// midpoint.
		shape.path.lineTo(currentPx, currentPy);
		float minX=Math.min(currentPx, ox);
		float maxX=Math.max(currentPx, ox);
		float minY=Math.min(currentPy, oy);
		float maxY=Math.max(currentPy, oy);
		if(shape.bounds.right==-Float.MAX_VALUE)
			shape.bounds.set(minX-radius, minY-radius, maxX+radius, maxY+radius);
		else 
			shape.bounds.union(minX-radius, minY-radius, maxX+radius, maxY+radius);
	}

}
