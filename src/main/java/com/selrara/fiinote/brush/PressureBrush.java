/*
 * Records pen input into PenStroke elements, storing the path, the point array and the bounds, and
 * draws them as strokes whose width follows pressure. Live input starts with isHitAt, which calls
 * beginStroke. Each move then goes through isInArea, which extends the path, the bounds and the
 * dirty rect and calls drawSegment. isInRegion closes the path. drawSegment interpolates position
 * and width with a CurveSmoother, passes outline control points to a StrokePathBuilder and draws
 * dots with one shared Paint. drawTextWithFlag redraws a stored stroke, either forward through the
 * same helpers or backward from a lengthened tip, and drawStroke uses it to preview a built-in
 * sample; all of these share penState, the builder, the interpolator, lastX/lastY and
 * currentWidth, so beginStroke has to run before drawSegment.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.brush.model.PenStroke;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.stroke.CurveSmoother;
import com.selrara.fiinote.editor.stroke.PressureEstimator;
import com.selrara.fiinote.editor.stroke.StrokePathBuilder;
import com.selrara.fiinote.editor.stroke.StrokePoint;
import com.selrara.fiinote.util.CommonUtils;

public final class PressureBrush extends Brush implements StrokeAttributes{

	//画线参数
	protected float lastX,lastY;
	/**
	 * lastX/lastY hold the last raw input point, and these hold the midpoint that the last
	 * quadratic in isInArea ended on; writeBounds reports both pairs.
	 */
	private float previousX, previousY;

	/**
	 * With the ROUND cap, drawPoint paints a round dot whose diameter is the stroke width, which
	 * is how segment-end dots and single taps are drawn.
	 */
	private final Paint paint;
	
	/**
	 * Collects outline control points for the current stroke; pointCount is reset at each stroke
	 * start and drawSmoothedPath renders what was collected.
	 */
	StrokePathBuilder strokeBuilder = new StrokePathBuilder();
	/**
	 * addSegment starts a new position-and-width curve, addPoint extends it from its current end,
	 * and evaluate samples it into penState.
	 */
	private CurveSmoother segmentInterpolator = new CurveSmoother();
	/**
	 * As used here, y holds the x coordinate, z the y coordinate and x the width; the next segment
	 * starts from whatever it holds.
	 */
	private StrokePoint penState = new StrokePoint();
	
	protected PressureBrush() {
		super(5, 1, 10, 1.72f, 0xff, true, false, false, true,0xff);
		super.color = Color.WHITE;
		paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	@Override
	public final Element createElement(int color,float[] fs,float bs){
		// OR-ing 0xFF000000 makes the color opaque; e.g. width 5, density 2, bs 1 stores a width
		// of 10.
		return new PenStroke(type,color|0xFF000000,width*AppSettings.density/bs,fs,null);
	}
	
	@Override
	public final void writeBounds(float[]rect){
		// The pairs go in as left, top, right, bottom without sorting, so right can be smaller
		// than left.
		rect[0]=lastX;
		rect[1]=lastY;
		rect[2]=previousX;
		rect[3]=previousY;
	}
	
	private void beginStroke(float x,float y,int p,float size,int color,boolean isEraser){
		paint.setColor(color);
		strokeColor = color;
		// The start point is added twice, like the doubled end point added before drawSmoothedPath
		// in drawTextWithFlag.
		strokeBuilder.pointCount = 0;
		strokeBuilder.addPoint(x,y);
		strokeBuilder.addPoint(x,y);
		previousX = x;
		lastX = x;
		previousY = y;
		lastY = y;
		// Pressure 0 keeps the size unchanged; otherwise readings above 10000 are replaced by 3333
		// before PressureEstimator turns pressure into width.
		if(p==0){
			currentWidth = size;
		}else{
			if(p>10000)p=3333;
			currentWidth = PressureEstimator.adjustWidth(size,p,isEraser,0);
		}
		penState.set(x,y,currentWidth);
	}
	
	/**
	 * Width reached at the end of the last segment; drawSegment caps the next first segment's
	 * start against it and getWidthOf returns it.
	 */
	private float currentWidth;
	
	@Override
	public final float getSize(Element e){
		// Callers halve and round this into bounds padding, e.g. a size of 9 gives (int)(4.5+0.5)
		// = 5.
		return scaleValue(((PenStroke)e).strokeWidth+1)*1.37f;
	}
	
	private boolean drawSegment(Canvas canvas, boolean first, float destX, float destY,int p, float width, Path area,boolean isEraser,boolean home1) {
		if(p>10000)p=3333;
		float lx = penState.y;
		float ly = penState.z;
		float deltaX = destX - lx;
		float deltaY = destY - ly; 
		float hyp = CommonUtils.hypotenuse(deltaX, deltaY);
		float targetWidth = PressureEstimator.adjustWidth(width, p, isEraser,0);
		// Example: a 25 px span with minTouchSlop 8 gives 4 steps, so the loop samples t 0.25,
		// 0.5, 0.75 and t 1 is taken after it.
		int steps = (int)(hyp/AppSettings.minTouchSlop) + 1;
		float stepInv = 1.0f / steps;
		float t = stepInv;
		// Only the first segment starts a fresh curve, with its start width capped at the target;
		// later segments append, so the curve continues from the previous end.
		if (first) {
			if (currentWidth > targetWidth) {
				// 起笔宽度不超过目标宽度
				penState.x = targetWidth;
				currentWidth = targetWidth;
			}
			segmentInterpolator.addSegment(lx, ly, currentWidth, destX, destY, targetWidth);
		} else
			segmentInterpolator.addPoint(destX, destY, targetWidth);
		float lw = penState.x;
		for (; t < 1.0f; t += stepInv) {
			segmentInterpolator.evaluate(penState, t);
			float h = CommonUtils.hypotenuse(penState.y - lx, penState.z - ly);
			// Samples within 1 px of the last emitted one are skipped, so lx/ly stay at the last
			// point actually added to the outline.
			if (h < 1.0f)
				continue;
			strokeBuilder.addControlPoints(lx,ly,penState.y,penState.z,h,penState.x);
			if(first){
				first = false;
				paint.setStrokeWidth(penState.x);
				canvas.drawPoint(penState.y,penState.z,paint);
			}
			lx = penState.y;
			ly = penState.z;
			lw = penState.x;
		}
		// The loop stops before t = 1, so the end is evaluated here; its width carries into the
		// next segment through currentWidth.
		segmentInterpolator.evaluate(penState, 1.0f);
		currentWidth = penState.x;
		float h = CommonUtils.hypotenuse(penState.y - lx, penState.z - ly);
		if(h >= 1.0f) {
			strokeBuilder.addControlPoints(lx,ly,penState.y,penState.z,h,penState.x);
			if(first){
				paint.setStrokeWidth(penState.x);
				canvas.drawPoint(penState.y,penState.z,paint);
			}else{
				// 在段末补一个较细的点
				float nw = penState.x*0.7f;
				// For example, a width of 8 gives nw 5.6, so the dot needs a last piece of at
				// least 1.4 px.
				if(h>=nw/4){
					paint.setStrokeWidth(nw);
					canvas.drawPoint(penState.y,penState.z,paint);
				}
			}
		} else {
			// An end within 1 px rolls penState back to the last emitted point and width, so the
			// next segment starts where the outline really ends.
			penState.y = lx;
			penState.z = ly;
			penState.x = lw;
		}
		// Live input draws each segment at once, while replay from drawTextWithFlag passes false
		// and draws the whole path at the end; lastX/lastY take the raw destination either way.
		if (home1)
			strokeBuilder.drawSmoothedPath(canvas,area,paint);
		lastX = destX;
		lastY = destY;

		return true;
	}
	
	@Override
	public final boolean isInArea(Element re,boolean faster,float x,float y,int p,Rect rect,Canvas canvas,Path area,float ds){
		boolean b=true;
		// With faster set, a move under one density unit on both axes records and draws nothing
		// and returns false.
		if(faster&&Math.abs(lastX - x) < AppSettings.density&& Math.abs(lastY - y) < AppSettings.density) {//中间的点排除 当点之间相差小于1时皆干掉
			b=false;
		}else{
			PenStroke re1=(PenStroke)re;
			float avgX = (lastX + x) / 2;
			float avgY = (lastY + y) / 2;
			// Each input point becomes the control point of a quadratic ending at the midpoint to
			// the next, the same smoothing that attach rebuilds.
			re1.path.quadTo(lastX, lastY, avgX, avgY);
			re1.addPoint(x,y,p);
			
			// A quadratic stays inside the hull of its three points, and its start is the previous
			// end already in the bounds, so only the control and end points are used.
			float minX = Math.min(lastX,avgX);
			float maxX = Math.max(lastX,avgX);
			float minY = Math.min(lastY,avgY);
			float maxY = Math.max(lastY,avgY);
			// -Float.MAX_VALUE in bounds.right and Integer.MIN_VALUE in rect.right mark empty
			// rectangles; the first segment also takes in the pen start held in penState.
			if(re1.bounds.right==-Float.MAX_VALUE || rect.right==Integer.MIN_VALUE){//首段边界需包含当前笔点
				minX=minX<penState.y?minX:penState.y;
				maxX=maxX>penState.y?maxX:penState.y;
				minY=minY<penState.z?minY:penState.z;
				maxY=maxY>penState.z?maxY:penState.z;
			}
			float ww=scaleValue(re1.strokeWidth);
			int bs=(int)(getSize(re1)/2f+0.5f);
			if(re1.bounds.right==-Float.MAX_VALUE)re1.bounds.set(minX-bs,minY-bs,maxX+bs, maxY+bs);
			else re1.bounds.union(minX-bs,minY-bs,maxX+bs, maxY+bs);
			
			// rect gathers the screen area this move touches, with the same padding as the element
			// bounds, truncated to ints.
			if(rect.right==Integer.MIN_VALUE)rect.set((int)(minX - bs), (int)(minY - bs), (int)(maxX + bs), (int)(maxY + bs));
			else rect.union((int)(minX - bs), (int)(minY - bs), (int)(maxX + bs), (int)(maxY + bs));
			drawSegment(canvas,faster,x, y, p, ww, area,re1.filled, true);				
			previousX = avgX;
			previousY = avgY;
		}
		return b;
	}
	
	@Override
	public final boolean isHitAt(Element e,float x,float y,int p,float ds){
		PenStroke re = ((PenStroke)e);
		re.path.moveTo(x,y);
		re.addPoint(x,y,p);
		// The element's filled flag reaches PressureEstimator as its eraser argument.
		beginStroke(x,y,p,scaleValue(re.strokeWidth),re.color,re.filled);
		return true;
	}
	
	@Override
	public final boolean isInRegion(Element re,boolean faster,float x,float y){
		PenStroke re1=(PenStroke)re;
		float ww=scaleValue(re1.strokeWidth);
		// The half-width shift down and right matches the one attach applies to a one-point
		// stroke, so the closing line has length.
		if(faster){
			x = x+ww/2;
			y = y+ww/2;
		}
		re1.path.lineTo(x,y);
		int bs=(int)(getSize(re)/2f+0.5f);
		
		float minX = Math.min(x,penState.y);
		float maxX = Math.max(x,penState.y);
		float minY = Math.min(y,penState.z);
		float maxY = Math.max(y,penState.z);
		
		if(re1.bounds.right == -Float.MAX_VALUE){
			re1.bounds.set(minX-bs,minY-bs,maxX+bs, maxY+bs);
		}else{
			re1.bounds.union(minX-bs,minY-bs,maxX+bs, maxY+bs);			
		}
		lastX = x;
		lastY = y;
		return true;
	}

	//画线参数
	private int  strokeColor;
	private PenStroke cachedRecord;
	/**
	 * Preview stroke as x, y, pressure triples; drawStroke scales its coordinates in place on
	 * first use.
	 */
	private float[] brushTemplate={15,17,1,18.9375f,19.125f,301,22.875f,20.71875f,591,26.8125f,22.3125f,951,30.75f,23.375f,1251,34.6875f,24.4375f,1521,38.625f,24.96875f,1821,42.5625f,25.5f,2071,46.5f,25.5f,2281,50.4375f,25.5f,2501,54.375f,24.96875f,2831,58.3125f,24.4375f,3131,62.25f,23.375f,3491,66.1875f,22.3125f,3691,70.125f,20.71875f,3931,74.0625f,19.125f,4141,78,17,4521,78,17,4741,81.9375f,14.875f,4341,85.875f,13.28125f,3941,89.8125f,11.6875f,3541,93.75f,10.625f,3141,97.6875f,9.5625f,2741,101.625f,9.03125f,2341,105.5625f,8.5f,1941,109.5f,8.5f,1541,113.4375f,8.5f,1141,117.375f,9.03125f,741,121.3125f,9.5625f,341,125.25f,10.625f,1,129.1875f,11.6875f,1,133.125f,13.28125f,1,137.0625f,14.875f,1,141,17,1};

	@Override
	public final void drawStroke(Context context,BrushRegistry mRegistry,Canvas canvas,int viewWidth,int viewHeight, int ps,int brushIndex,float bs,int mode,Path mPath){

		float[] defaultPoints = brushTemplate;
		// Scaling changes brushTemplate itself, so it must run only once; a second run would scale
		// the coordinates twice.
		if(cachedRecord==null){
			// 坐标按屏幕密度缩放，压力值不变
			for(int i = 0; i < defaultPoints.length; ++ i) {
				if((i % 3) == 2) continue;
				defaultPoints[i] *= AppSettings.density;
			}
			cachedRecord = (PenStroke)createElement(ps,defaultPoints,1f);
			cachedRecord.strokeWidth=bs;
			// pointCount counts floats rather than points, which is why the last point is read at
			// pointCount - 3.
			cachedRecord.pointCount=brushTemplate.length;
		}else{
			cachedRecord.color = ps;
			cachedRecord.strokeWidth=bs;
		}
		drawTextWithFlag(context, mRegistry, canvas, cachedRecord, mPath, 1f, null, null, false, 1,false);
	}

	/**
	 * Forward replay uses beginStroke and drawSegment; the tapered branch walks backward from a
	 * lengthened end tip to the first point.
	 */
	@Override
	public final void drawTextWithFlag(Context context,BrushRegistry mRegistry,Canvas c,Element el,Path tc,float textSizeFactor,String lyric,String mAuthor,boolean isDrawingLyric,int alpha,boolean e) {
		PenStroke stroke = (PenStroke) el;
		float pw = scaleValue(stroke.strokeWidth);
		if(stroke.pointCount >= 3) {
			float initialDX = stroke.points[stroke.pointCount - 3];//点
			float initialDY = stroke.points[stroke.pointCount - 2];
			float initialX;//点与前一个点的中点 或空
			float initialY;
			// For example, last points (10,0) and (20,4) give a midpoint of (15,2); a single point
			// leaves both values 0.
			if(stroke.pointCount >= 6) {
				initialX = stroke.points[stroke.pointCount-6];
				initialX += stroke.points[stroke.pointCount-3];
				initialX /= 2f;
				initialY = stroke.points[stroke.pointCount-5];
				initialY += stroke.points[stroke.pointCount-2];
				initialY /= 2f;
				penState.y = initialX;
				penState.z = initialY;
			} else {
				initialX = initialY = 0;
			}
			// Forward replay covers strokes that are filled, have fewer than three points, have
			// brushType 0, end on two identical points, or have minZ 0 or Float.MAX_VALUE.
			if(stroke.filled||stroke.pointCount<9||stroke.brushType==0||(initialDX==initialX&&initialDY==initialY)||stroke.minZ==0||stroke.minZ==Float.MAX_VALUE){
				// This writes to the element: an unfilled stroke gets brushType 0, so the stab > 0
				// branch below runs only for filled strokes and later renders of this stroke stay
				// here.
				if(!stroke.filled)stroke.brushType=0;
				boolean home1 = false;
				boolean first = false;
				// home1 is true only for the segment right after the start point, so drawSegment
				// treats that segment as the first.
				for(int i = 0; i < stroke.pointCount && (i + 2) < stroke.pointCount;i += 3) {
					if(!first){
						beginStroke(stroke.points[i],stroke.points[i+1],(int)(stroke.points[i+2]+0.5f),pw,stroke.color,stroke.filled);
						first = true;
						home1 = true;
					}else{
						drawSegment(c,home1,stroke.points[i],stroke.points[i+1],(int)(stroke.points[i+2]+0.5f),pw,tc,stroke.filled,false);
						home1 = false;
					}
				}
				if(first) {
					int stab = stroke.brushType;
					// home1 still being true means there was a single point, so only a full-width
					// dot is drawn.
					if(home1) {
						paint.setStrokeWidth(pw);
						c.drawPoint(lastX,lastY,paint);
					}else{
						float bakx2=penState.y;
						float baky=penState.z;
						
						if(stab > 0) {
							// The end is pushed stab * density further along the line from the
							// last emitted sample. Example: sample (0,0), end (10,5), stab 2,
							// density 1.5 gives slope 0.5, so x moves to 13 and y follows the line
							// to 6.5.
							if(lastX != bakx2 || lastY != baky) {//交接处处理 也即结尾部分
								float slope;
								if(Math.abs(lastX-bakx2)<1){
									if(lastY>baky)lastY += stab * AppSettings.density;
									else lastY -= stab * AppSettings.density;
								}else{
									slope = (lastY-baky)/(lastX-bakx2);
									// Steep lines move y and recompute x; shallow lines do the
									// reverse. Under 1 px of horizontal travel, only y moves.
									if(slope > 1 || slope < -1) {
										if(lastY > baky) lastY += stab * AppSettings.density;
										else lastY -= stab * AppSettings.density;
										lastX = (lastY-baky)/slope + bakx2;
									} else {
										if(lastX > bakx2) lastX += stab * AppSettings.density;
										else lastX -= stab * AppSettings.density;
										lastY = (lastX-bakx2)*slope + baky;
									}
								}
								// The vertex fade runs only on a software canvas with vertex mode
								// enabled; otherwise the tip is added twice and drawn as part of
								// the path.
								if(!AppSettings.disableVertexMode && (Build.VERSION.SDK_INT < 11 || !c.isHardwareAccelerated())) {
									strokeBuilder.drawSmoothedPath(c,tc,paint);
									strokeBuilder.addPoint(lastX, lastY);
									if(strokeBuilder.pointCount == 6) {
										vertexColors[0] = vertexColors[1] = vertexColors[2] = vertexColors[3] = strokeColor;
										// Masking with 0xFFFFFF keeps the RGB and clears alpha, so
										// the strip fades in the same hue.
										vertexColors[4] = vertexColors[5] = strokeColor & 0xFFFFFF;
										c.drawVertices(Canvas.VertexMode.TRIANGLE_STRIP,strokeBuilder.pointCount,strokeBuilder.points,0,null,0,vertexColors,0,null,0,0,paint);
									}
								} else {
									strokeBuilder.addPoint(lastX,lastY);
									strokeBuilder.addPoint(lastX,lastY);
									strokeBuilder.drawSmoothedPath(c,tc,paint);
								}
							}else{
								strokeBuilder.drawSmoothedPath(c,tc,paint);
								paint.setStrokeWidth(penState.x);							
								if(lastX==bakx2&&lastY==baky)c.drawPoint(penState.y,penState.z,paint);
								else c.drawLine(lastX,lastY,bakx2,baky,paint);	
								
								return;
							}
						} else {
							// The line from the raw last input to the last emitted sample covers
							// any gap between them, such as a final piece under 1 px that
							// drawSegment left out.
							strokeBuilder.drawSmoothedPath(c,tc,paint);
							paint.setStrokeWidth(penState.x);
							if(lastX==bakx2&&lastY==baky)c.drawPoint(penState.y,penState.z,paint);
							else c.drawLine(lastX,lastY,bakx2,baky,paint);
						}
					}
				}		
			}else{				
				strokeBuilder.pointCount=0;
				// Each point takes three floats, so pointCount - 4 holds the pressure of the
				// second-to-last point.
				float endPressure=stroke.points[stroke.pointCount - 4];
				if(endPressure>10000){
					endPressure=3333;
				}
				float nx=stroke.points[stroke.pointCount - 3];//结尾点
				float ny=stroke.points[stroke.pointCount - 2];
				
				float slope,sp;
				// The last point is pushed brushType * density away from the midpoint of the last
				// two points, by the same steep or shallow rule as the forward branch.
				if(Math.abs(nx-initialX)<1){
					if(ny>initialY) ny += stroke.brushType * AppSettings.density;
					else ny -= stroke.brushType * AppSettings.density;
				}else{
					slope = (ny-initialY)/(nx-initialX);
					if(slope > 1 || slope < -1) {
						if(ny>initialY) ny += stroke.brushType * AppSettings.density;
						else ny -= stroke.brushType * AppSettings.density;
						nx=(ny-initialY)/slope + initialX;
					} else {
						if(nx>initialX) nx += stroke.brushType * AppSettings.density;
						else nx -= stroke.brushType * AppSettings.density;
						ny=(nx-initialX)*slope + initialY;
					}
				}
				// Length from the midpoint to the tip, kept at 0.1 or more so it is never zero.
				sp=CommonUtils.hypotenuse(nx-initialX,ny-initialY);
				if(sp<0.1f){
					sp=0.1f;
				}

				// The tip width is 40% of the width at minZ pressure but at least 0.75 * density;
				// w comes from the scaled width and the end pressure.
				float sw=Math.max(PressureEstimator.adjustWidth(stroke.strokeWidth,stroke.minZ, false, 0)*0.4f, 0.75f*AppSettings.density);
				float w=PressureEstimator.adjustWidth(pw,endPressure, false, 0);

				// The curve runs backward from the tip to the second-to-last point, so evaluating
				// at 1 puts penState there with width w.
				segmentInterpolator.addSegment(stroke.points[stroke.pointCount - 3],stroke.points[stroke.pointCount - 2],sw,stroke.points[stroke.pointCount - 6],stroke.points[stroke.pointCount - 5],w);
				segmentInterpolator.evaluate(penState, 1);
				float lw = penState.x;
				
				paint.setColor(stroke.color);
				strokeBuilder.addControlPoints(nx,ny,initialX,initialY,sp,lw);//对最后一个点的调整 不影响下面反向遍历
				if(AppSettings.disableVertexMode || (Build.VERSION.SDK_INT >= 11 && c.isHardwareAccelerated())) {
					strokeBuilder.addPoint(nx,ny);
					strokeBuilder.addPoint(nx,ny);
					strokeBuilder.drawSmoothedPath(c,tc,paint);
				}else{
					strokeBuilder.addPoint(nx,ny);
					if(strokeBuilder.pointCount == 6) {
						vertexColors[0] = vertexColors[1] = vertexColors[2] = vertexColors[3] = stroke.color;
						vertexColors[4] = vertexColors[5] = stroke.color & 0xFFFFFF;
						c.drawVertices(Canvas.VertexMode.TRIANGLE_STRIP,strokeBuilder.pointCount,strokeBuilder.points,0,null,0,vertexColors,0,null,0,0,paint);
					}
				}
				// The builder is seeded again with the same tip piece, so the backward outline
				// begins at the tip that was just drawn.
				strokeBuilder.pointCount=0;
				strokeBuilder.addControlPoints(nx,ny,initialX,initialY,sp,lw);
				float x,y,z;
				boolean hasStart=true;
				// 从倒数第三个点开始反向遍历
				for(int k = stroke.pointCount - 9; k >= 0; k -= 3) {
					x=stroke.points[k];
					y=stroke.points[k+1];
					z=stroke.points[k+2];
					
					if(z>10000){
						z=3333;
					}
					float hyp = CommonUtils.hypotenuse(x - initialX, y - initialY);
					float targetWidth;
					if(hasStart){
						targetWidth = PressureEstimator.adjustWidth(pw,z, false, 0);
						if(targetWidth<lw*1.8f){
							hasStart=false;	
							targetWidth = PressureEstimator.adjustWidth(pw,z, false, 0);
						}
					}else{
						targetWidth = PressureEstimator.adjustWidth(pw,z, false, 0);
					}
					// Each earlier point is sampled as in drawSegment: steps of about
					// minTouchSlop, pieces under 1 px skipped, and a 0.7-width dot at each segment
					// end.
					int steps = (int)(hyp/AppSettings.minTouchSlop) + 1;
					float stepInv = 1.0f / steps;
					segmentInterpolator.addPoint(x,y,targetWidth);
					float stepWidth=penState.x;
					for(float t = stepInv; t < 1.0f; t += stepInv) {
						segmentInterpolator.evaluate(penState, t);
						float h = CommonUtils.hypotenuse(penState.y - initialX, penState.z - initialY);
						if(h < 1.0f) continue;
						strokeBuilder.addControlPoints(initialX,initialY,penState.y,penState.z,h,penState.x);
						initialX = penState.y;
						initialY = penState.z;
						stepWidth = penState.x;
					}
					segmentInterpolator.evaluate(penState, 1.0f);
					lw=penState.x;
					float h = CommonUtils.hypotenuse(penState.y - initialX, penState.z - initialY);
					if(h >= 1.0f) {
						strokeBuilder.addControlPoints(initialX,initialY,penState.y,penState.z,h,penState.x);
						// 在段末补一个较细的点
						float nw = penState.x*0.7f;
						if(h>=nw/4){
							paint.setStrokeWidth(nw);
							c.drawPoint(penState.y,penState.z,paint);
						}
						initialX = penState.y;
						initialY = penState.z;
					} else {
						penState.y = initialX;
						penState.z = initialY;
						penState.x = stepWidth;
					}
				} 
				// The backward outline is drawn once, then a line or dot at the last width joins
				// the last sample to the first stored point.
				strokeBuilder.drawSmoothedPath(c, tc, paint);
				
				float startX=stroke.points[0];
				float startY=stroke.points[1];
				paint.setStrokeWidth(penState.x);
				if(startX==penState.y&&startY==penState.z)c.drawPoint(penState.y,penState.z,paint);
				else c.drawLine(startX,startY,penState.y,penState.z,paint);
			}
		}
	}
	
	@Override
	public final void applyConfig(int brushIndex,Context context,BrushPrefs bp) {
		// Only the size comes from preferences; color and alpha return to opaque white on every
		// call, as in the constructor.
		color = Color.WHITE;
		alpha = 0xff;
		width = bp.getPaintSize(brushIndex,getWidth());
		cachedKey  = -1;
	}

	@Override
	public final void attach(Element e){
		PenStroke stroke = (PenStroke) e;
		if(stroke.pointCount >= 3) {
			// The bounds are set inverted, with right at -Float.MAX_VALUE, which is the empty
			// marker that isInArea and isInRegion also test.
			stroke.path.rewind();
			stroke.bounds.left = Float.MAX_VALUE;
			stroke.bounds.top = Float.MAX_VALUE;
			stroke.bounds.right = -Float.MAX_VALUE;
			stroke.bounds.bottom = -Float.MAX_VALUE;
			float midX = stroke.points[0];
			float midY = stroke.points[1];
			stroke.path.moveTo(midX, midY);
			float pw = scaleValue(stroke.strokeWidth);
			int bs = (int)(getSize(stroke)/2f+0.5f);
			float prevY = midY;
			float prevX = midX;
			// Example: points (0,0), (10,0), (10,10) give a quad to (5,0), then a quad with
			// control (10,0) to (10,5), then a closing line to (10,10).
			for(int i = 3; i < stroke.pointCount; i += 3) {
				float x = stroke.points[i];
				float y = stroke.points[i+1];
				float newMidY = (y+prevY)/2f;
				float newMidX = (x+prevX)/2f;
				stroke.path.quadTo(prevX, prevY, newMidX, newMidY);
				float minX = Math.min(prevX, newMidX);
				float maxX = Math.max(prevX, newMidX);
				float minY = Math.min(prevY, newMidY);
				float maxY = Math.max(prevY, newMidY);
				if(stroke.bounds.right == -Float.MAX_VALUE) {
					// 首段边界需包含起点
					minX = minX<midX?minX:midX;
					maxX = maxX>midX?maxX:midX;
					minY = minY<midY?minY:midY;
					maxY = maxY>midY?maxY:midY;
				}
				if(stroke.bounds.right == -Float.MAX_VALUE) stroke.bounds.set(minX-bs, minY-bs, maxX+bs, maxY+bs);
				else stroke.bounds.union(minX-bs, minY-bs, maxX+bs, maxY+bs);
				midY = newMidY;
				midX = newMidX;
				prevY = y;
				prevX = x;
			}
			float endX = stroke.points[stroke.pointCount - 3];
			float endY = stroke.points[stroke.pointCount - 2];
			// A one-point stroke has its end shifted by half the width, so the closing line is not
			// zero length.
			if(stroke.pointCount == 3) {
				endX += pw/2;
				endY += pw/2;
			}
			stroke.path.lineTo(endX, endY);
			float minX = Math.min(endX, midX);
			float maxX = Math.max(endX, midX);
			float minY = Math.min(endY, midY);
			float maxY = Math.max(endY, midY);
			if(stroke.bounds.right == -Float.MAX_VALUE) stroke.bounds.set(minX-bs, minY-bs, maxX+bs, maxY+bs);
			else stroke.bounds.union(minX-bs, minY-bs, maxX+bs, maxY+bs);
		}
	}

	@Override
	public final int getColorOf(Element e){
		return ((PathShape)e).color;
	}

	@Override
	public final float getWidthOf(Element e){
		// Ignores e and returns the width from the most recent beginStroke or drawSegment.
		return currentWidth;
	}

	// 前四个顶点为实色，后两个顶点透明
	int[] vertexColors=new int[6];
}
