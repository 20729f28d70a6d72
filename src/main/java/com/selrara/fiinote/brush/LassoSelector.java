/*
 * Tracks a freehand lasso path and erase gestures. startPath resets the shared path and extent,
 * and lineTo appends segments while growing a dirty rect and the min/max box that isQuickFlick
 * tests. beginErase, then continueErase, step a PointTracker between touches and add the element
 * under each sampled pixel of a ThumbnailRenderer to the caller's set.
 */
package com.selrara.fiinote.brush;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.stroke.PointTracker;
import com.selrara.fiinote.editor.stroke.ThumbnailRenderer;

import java.util.HashSet;

public final class LassoSelector{
	private float minX;
	private float maxX;
	private float minY;
	private float maxY;
	private float startX;
	private float startY;
	private float lastX;
	private float lastY;
	public boolean moved;
	public static  final Paint hitPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	static{
		hitPaint.setStyle(Paint.Style.FILL);
		hitPaint.setColor(0x80808080);
	}

	/**
	 * The path is static, so every instance draws into the same Path.
	 */
	public static final Path path;
	static{
		path=new Path();
	}
	private final PointTracker pointTracker=new PointTracker();
	private final PointF point=new PointF();
	/**
	 * Stops the same pixel index being looked up twice in a row; -1 means no previous hit.
	 */
	private int lastHit=-1;

	/**
	 * A pixel index of -1 means nothing is there. The HashSet drops elements already collected.
	 */
	private void collectHit(ThumbnailRenderer renderer,HashSet<Element> collector,ElementLayer ly,float x,float y,float maxW,float maxH){
		int pos=renderer.getPixelIndex(x, y, maxW, maxH);
		if(pos!=-1 && pos!=lastHit){
			Element root=ly.findChild(pos, false, null,true);
			if(root!=null){
				collector.add(root);
			}
			lastHit=pos;
		}
	}

	public void startPath(float x,float y){
		moved=false;
		path.rewind();
		path.moveTo(x, y);
		maxX=x;
		minX=x;
		startX=x;
		lastX=x;
		maxY=y;
		minY=y;
		startY=y;
		lastY=y;
	}

	public void beginErase(ThumbnailRenderer renderer,HashSet<Element> collector,ElementLayer ly,float x,float y,float maxW,float maxH){
		pointTracker.setStartPoint(x, y);
		lastHit=-1;
		this.collectHit(renderer, collector, ly, x, y, maxW, maxH);
	}

	/**
	 * True when the gesture spread more than 50dp along either axis yet ended within 35dp of its
	 * start on both axes.
	 */
	public boolean isQuickFlick(){
		return (maxX - minX > 50 * AppSettings.density || maxY - minY > 50
				* AppSettings.density)
				&& (Math.abs(lastX - startX) < 35 * AppSettings.density && Math.abs(lastY
						- startY) < 35 * AppSettings.density);
	}

	/**
	 * With adj, moves under 1dp on both axes are ignored and false is returned.
	 */
	public boolean lineTo(float x,float y,boolean adj,Rect region){
		if(!(adj && Math.abs(lastX-x)<1*AppSettings.density && Math.abs(lastY-y)<1*AppSettings.density)){
			path.lineTo(x, y);
			// Padding is half a dp, rounded: density 2 gives 1, density 3 gives 2.
			int dpi=(int)(1 * AppSettings.density/2+0.5f);
			int leftX=(int)Math.min(lastX, x);
			int leftY= (int)Math.min(lastY, y);
			int rightX=(int)(Math.max(lastX, x)+0.5f);
			int rightY=(int)(Math.max(lastY, y)+0.5f);
			// region.right == Integer.MIN_VALUE marks an empty dirty area, which is set rather
			// than grown.
			if(region.right==Integer.MIN_VALUE)
				region.set(leftX-dpi,leftY-dpi,rightX+dpi,rightY+dpi);
			else 
				region.union(leftX-dpi,leftY-dpi,rightX+dpi,rightY+dpi);
			if (minX > x)
				minX = x;
			if (maxX < x)
				maxX = x;
			if (minY > y)
				minY = y;
			if (maxY < y)
				maxY = y;
			this.lastX=x;
			this.lastY=y;
			return true;
		}
		return false;
	}

	public void continueErase(ThumbnailRenderer renderer,HashSet<Element> collector,ElementLayer ly,float x,float y,float maxW,float maxH){
		this.pointTracker.moveTo(x, y);
		// Steps are spaced by renderer.scale. The final collectHit reuses point as the tracker
		// left it, and lastHit skips it if it repeats the last pixel.
		while(this.pointTracker.nextPoint(point,renderer.scale)){
			this.collectHit(renderer, collector, ly, point.x, point.y, maxW, maxH);
		}
		this.collectHit(renderer, collector, ly, point.x, point.y, maxW, maxH);
	}

}
