/*
 * Draws a sketch brush whose strokes are a polyline through the recorded points plus short hatch
 * lines that reach back to earlier nearby points, thinned at random. isHitAt starts a live stroke.
 * isInArea adds each point while drawing the new segment and its hatches into the given path, and
 * isInRegion only records points. attach later rebuilds the stroke's path and bounds from its
 * points. drawTextWithFlag replays a stored stroke with the same hatch rule, and drawStroke uses
 * it to draw a preview. All these calls share lastX, lastY, the random source and the stroke
 * paint, so a stroke's calls must run in order with nothing interleaved.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.TimedStroke;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;

public final class SketchTool extends Brush {
	
	/**
	 * One paint serves all sketch output; toStart and drawTextWithFlag reset its width and color
	 * for each stroke.
	 */
	private final Paint strokePaint;
	private TimedStroke cachedShape;
	/**
	 * Holds the last point drawn or recorded. The live calls and the replay loop all read and move
	 * it, so each segment and hatch starts from the previous call's point.
	 */
	protected float lastX,lastY;
	/**
	 * The preview stroke in density-independent units. drawStroke scales it by density in place on
	 * its first call only, while cachedShape is still null.
	 */
	private float[] basePoints = new float[] { 15f,17f, 18.9375f,19.125f,
		22.875f,20.71875f,26.8125f,22.3125f,30.75f,23.375f,
		34.6875f,24.4375f, 38.625f, 24.96875f,42.5625f,25.5f,
		46.5f,25.5f,50.4375f,25.5f,54.375f,24.96875f,
		58.3125f,24.4375f,62.25f,23.375f,66.1875f,22.3125f,70.125f,20.71875f,
		74.0625f,19.125f, 78f,17f, 78f,17f, 81.9375f,14.875f,
		85.875f,13.28125f,89.8125f,11.6875f,93.75f,10.625f,
		97.6875f,9.5625f,101.625f,9.03125f,105.5625f,8.5f,
		109.5f,8.5f,113.4375f,8.5f,117.375f,9.03125f,
		121.3125f,9.5625f,125.25f,10.625f,129.1875f,11.6875f,
		133.125f,13.28125f,137.0625f,14.875f,141f,17f
	};
	/**
	 * Signed angle in radians from the end ray to the start ray about the center, wrapped into
	 * the range -pi to pi.
	 */
	private static float angleBetween2(float start2x,float start2y,float end2x,float end2y,float centerx,float centery)
	{
	   // IEEEremainder by 2pi wraps the raw difference, so 3pi/2 comes out as -pi/2.
	   return (float) Math.IEEEremainder(Math.atan2(start2y-centery, start2x-centerx)-Math.atan2(end2y-centery, end2x-centerx), 2*Math.PI);
	}
	
    /**
     * Begins a stroke at (x,y). It reseeds the random source from the stroke timestamp, which ties
     * the thinning pattern to the stroke, and sets the line width to 1/zoom, so a zoom of 2 gives
     * 0.5.
     */
    private void toStart(float x, float y, long tt, int color,float zoom) {
    	
    	lastX = x; lastY = y;
    	random.setSeed(tt);
    	strokePaint.setStrokeWidth(1/zoom);
		strokePaint.setColor(color);
    }

	protected SketchTool() {
		super(6,0,0,0,51,false,false,false,true,0x33);
		// Color and width are fixed here and again in applyConfig; only opacity comes from
		// preferences.
		this.color = Color.WHITE;
		this.width = 0; 
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setDither(false);
        strokePaint.setXfermode(null);
	}
	@Override
	public final Element createElement(int bc, float ck[], float scale) {
		// The brush's alpha is applied to the given color; scale is not used.
		TimedStroke e = new TimedStroke(type, CommonUtils.withAlpha(alpha,bc), ck, null);
		return e;
	}

	@Override
	public final void applyConfig(int index,Context context, BrushPrefs prefs) {
		this.color = Color.WHITE;
		this.width = 0;
		this.cachedKey = -1;
		
		this.alpha= prefs.getOpacity(index, getAlpha());
	}
	
	@Override
	public final void drawStroke(Context context, BrushRegistry registry,
			Canvas c, int id, int tick, int color, int previousPoint, float scale, int estomp, Path path) {
		// The first call scales basePoints by density and wraps them in cachedShape with width 1.
		// Later calls only refresh its color and width from color and scale.
		if (cachedShape == null) {
    		for (int i = 0; i < basePoints.length; i++) { basePoints[i] *= AppSettings.density; }
    		this.cachedShape = (TimedStroke) this.createElement(color, basePoints, 1);
    		this.cachedShape.strokeWidth = 1;
    		this.cachedShape.pointCount = basePoints.length; 
    	} else {
			this.cachedShape.color = color;
			this.cachedShape.strokeWidth = scale;
    	}
		// The preview is replayed at scale 1, so toStart sets the paint width to 1 whatever width
		// the shape stores.
		drawTextWithFlag(context, registry, c, this.cachedShape, path ,1,null, null,false,1,false);
	}
	
	/**
	 * Replays a whole stroke. The first point only calls toStart; each later point draws the
	 * segment from the previous point plus hatches back toward earlier nearby points. A stroke
	 * with a single point gets a diagonal tick one density unit long, so it stays visible.
	 */
	@Override
	public final void drawTextWithFlag(Context context, BrushRegistry registry, Canvas c,
			Element child, Path path, float scale, String s1, String s2, boolean vip, int flr,boolean b) {
		TimedStroke shape = (TimedStroke)child;
		
		strokePaint.setStrokeWidth(1);
		strokePaint.setColor(shape.color);
		float[] cks = shape.points;
		float size = 0.1f;
		int start = 0;
		// pointCount counts floats; the check below skips an odd trailing float.
		for(int index = 0 ; index < shape.pointCount; index+=2){
			if(index+1>=shape.pointCount){break;}
			if(start==0) {
				toStart(shape.points[index], shape.points[index+1], shape.timestamp, shape.color,scale);
				start = 1;
				continue;
			}
			{ start ++; }
			float sx1 = cks[index], sy1 = cks[index+1];
			path.rewind();
			{
				path.moveTo(lastX,lastY);
				path.lineTo(sx1,sy1);
			}
			// Walks earlier points, newest first. mm is the squared distance times scale squared,
			// divided by 2000 times density squared. At density 1 and scale 1, a point 30 away
			// gives 0.45, and one 50 away gives 1.25, which ends the walk.
			for(int kh = index-2; kh >= 0; kh -= 2) {
				float sx2 = cks[kh], sy2 = cks[kh+1];
				float mm = ((sx2-sx1)*(sx2-sx1)+(sy2-sy1)*(sy2-sy1))*scale*scale/(2000*AppSettings.density*AppSettings.density);
				if (mm >= 1) {
					break;
				}
				// The hatch runs between points 10% in from each end of the segment to the earlier
				// point, so it covers the middle 80% of that segment.
				float xss = sx1+(sx2-sx1)*size, yss = sy1+(sy2-sy1)*size;
				float xe = sx2+(sx1-sx2)*size, ye = sy2+(sy1-sy2)*size;
				
				// stop once the hatch line turns away from the current segment
				if (Math.abs(angleBetween2(lastX,lastY,xe,ye,sx1,sy1)) > 0.05f) {
					break;
				}
				// Nearer points are likelier to get a hatch: at mm 0.45, the hatch is skipped
				// whenever nextFloat is at most 0.45.
				if(random.nextFloat()<=mm){
					continue;
				}
				{
					path.moveTo(xss,yss);
					path.lineTo(xe,ye);
				}
			}
			c.drawPath(path, this.strokePaint);
			lastX = sx1; lastY = sy1;
		}
		// start is exactly 1 only when the stroke had a single point.
		if(start > 0 && start <= 1){
			path.rewind();
			path.moveTo(lastX,lastY);
			lastX+=AppSettings.density;
			lastY+=AppSettings.density;
			path.lineTo(lastX,lastY);
			c.drawPath(path, this.strokePaint);
		}
	}

	@Override
	public final boolean isHitAt(Element element, float remainderX, float remainderY,
			int user, float clobber) {
		// Starts a live stroke: stamps the time, records the first point, and seeds the random
		// source and paint width through toStart, with clobber as the zoom.
		TimedStroke shape = (TimedStroke) element;
		shape.timestamp = System.currentTimeMillis();
		shape.path.moveTo(remainderX, remainderY);
		shape.addPoint(remainderX, remainderY);
		toStart(remainderX, remainderY, shape.timestamp,shape.color,clobber);
		return true;
	}

	@Override
	public final boolean isInRegion(Element element, boolean active, float remainderX, float remainderY) {
		if(active){
			TimedStroke shape = (TimedStroke)element;
			// Points are shifted by one density unit on both axes before being stored, and nothing
			// is drawn here.
			remainderX += AppSettings.density; remainderY += AppSettings.density;
			shape.path.lineTo(remainderX,remainderY);
			shape.addPoint(remainderX, remainderY);
			float dl=Math.min(remainderX, lastX);
			float dt=Math.min(remainderY, lastY);
			float dr=Math.max(remainderX, lastX);
			float db=Math.max(remainderY, lastY);
			// bounds.right equal to -Float.MAX_VALUE marks empty bounds, as attach leaves them, so
			// the first segment sets the bounds instead of joining them. Each segment box is
			// padded by 1.
			if(shape.bounds.right == -Float.MAX_VALUE){
				shape.bounds.set(dl-1, dt-1, dr+1 , db+1);
			}else{shape.bounds.union(dl-1, dt-1, dr+1 , db+1);}
			lastX = remainderX; lastY = remainderY;
		}
		return true;
	}

	@Override
	public final boolean isInArea(Element element, boolean dirty, float x, float y, int ptr, Rect rect, Canvas c,
			Path p, float clobber) {
		// With dirty set, a move of less than one density unit from the last point on both axes is
		// dropped and not recorded.
		if(dirty && Math.abs(lastX-x) < 1*AppSettings.density && Math.abs(lastY-y) < 1*AppSettings.density ){
			return false;
		}
		TimedStroke shape = (TimedStroke)element;
		shape.path.lineTo(x, y);
		p.rewind();
		p.moveTo(lastX,lastY);
		p.lineTo(x, y);
		float dl=Math.min(lastX, x);
		float dt=Math.min(lastY, y);
		float dr=Math.max(lastX, x);
		float db=Math.max(lastY, y);
		if(shape.bounds.right == -Float.MAX_VALUE){
			shape.bounds.set(dl-1, dt-1, dr+1 , db+1);
		}else{shape.bounds.union(dl-1, dt-1, dr+1 , db+1);}
		// rect.right equal to Integer.MIN_VALUE marks an empty dirty rect. The segment box and
		// each drawn hatch box are merged into it.
		if(rect.right == Integer.MIN_VALUE){
			rect.set((int)(dl-1), (int)(dt-1), (int)(dr+1), (int)(db+1));
		}else{rect.union((int)(dl-1), (int)(dt-1), (int)(dr+1), (int)(db+1));}
		float size = 0.1f;
		// Runs the same hatch walk as the replay, before the new point is added, so it only
		// reaches earlier points.
		for(int i = shape.pointCount-2; i >= 0; i -= 2){
			float lts = shape.points[i], lsts = shape.points[i+1];
			float mm = ((lts-x)*(lts-x)+(lsts-y)*(lsts-y))*clobber*clobber/(2000*AppSettings.density*AppSettings.density);
			if (mm >= 1) {
				break;
			}
			float xss = x+(lts-x)*size, yss = y+(lsts-y)*size;
			float xe = lts+(x-lts)*size, ye = lsts+(y-lsts)*size;
			if(Math.abs(angleBetween2(lastX,lastY,xe,ye,x,y)) > 0.05f) {
				break;
			}
			if(random.nextFloat()<=mm){
				continue;
			}
			p.moveTo(xss,yss);
			p.lineTo(xe,ye);
			float xl=Math.min(xss, xe);
			float xt=Math.min(yss, ye);
			float xr=Math.max(xss, xe);
			float xb=Math.max(yss, ye);
			if(rect.right == Integer.MIN_VALUE){
				rect.set((int)(xl-1), (int)(xt-1), (int)(xr+1), (int)(xb+1));
			}else{rect.union((int)(xl-1), (int)(xt-1), (int)(xr+1), (int)(xb+1));}
		}
		c.drawPath(p, this.strokePaint);
		shape.addPoint(x,y);
		lastX = x; lastY = y;
		return true;
	}

	@Override
	public final float getSize(Element child) {
		return 1;
	}
	
	@Override
	public final void attach(Element element) {
		TimedStroke shape = (TimedStroke)element;
		// A stroke with fewer than two points keeps its path and bounds as they are. Otherwise
		// both are rebuilt from the point array, with the bounds first reset to the empty marker.
		if(shape.pointCount < 4){
			return;
		}else {
			shape.path.rewind();
			shape.bounds.left = Float.MAX_VALUE; shape.bounds.top = Float.MAX_VALUE;
			shape.bounds.right = -Float.MAX_VALUE; shape.bounds.bottom = -Float.MAX_VALUE;
			float lastX = shape.points[0], lastY = shape.points[1];
			shape.path.moveTo(lastX,lastY);
			for(int i=2; i < shape.pointCount; i+=2) {
				float f0 = shape.points[i], f1 = shape.points[i+1];
				shape.path.lineTo(f0,f1);
				
				float dl=Math.min(lastX, f0);
				float dt=Math.min(lastY, f1);
				float dr=Math.max(lastX, f0);
				float db=Math.max(lastY, f1);
				if(shape.bounds.right == -Float.MAX_VALUE){
					shape.bounds.set(dl-1, dt-1, dr+1 , db+1);
				}else{shape.bounds.union(dl-1, dt-1, dr+1 , db+1);}
				
				lastX = f0; lastY = f1;
			}
		}
	}
}
