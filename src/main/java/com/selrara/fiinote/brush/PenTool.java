/*
 * Draws pen strokes with a round-capped, anti-aliased paint and edits straight-line point lists as
 * points arrive. drawElementLine loads a stroke's color, clamped width and dash into the shared
 * paint, and drawPathLine then draws with it, so the two must run in that order for each stroke.
 * appendPoint works on a PathShape's flat x,y array, where pointCount counts floats, not points.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.config.AppSettings;

public final class PenTool extends SmoothStrokeTool implements StrokeAttributes {
	
	private final Paint paint;
	
	protected PenTool(int id, boolean curve) {
		super(id,0.3f,30f,2f,255,curve,true,false,0x11);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
        	paint.setStrokeCap(Paint.Cap.ROUND);
		
	}

	public static boolean appendPoint(Element shape, boolean curve, float x,float y, boolean mergeEnclosed,boolean dedupe) {
		if (curve) { return false;}
		PathShape s = (PathShape)shape;
		// w is the closeness threshold in pixels, derived from screen density and the grid setting
		// and rounded to the nearest whole number.
		int w =(int)(29.2f * AppSettings.density * AppSettings.getInstance((Context) null).defGrid / 4.0f + 0.5f);
		if (dedupe) {
			// Walks back from the last point to the second one. Each earlier point within w of the
			// new point on both axes drops one trailing point. If only the first point is left,
			// nothing is added.
			for(int i = s.pointCount-2;i >= 2; i-=2) {
				if (Math.abs(x - s.points[i]) < w && Math.abs(y - s.points[i+1]) < w) {
					s.pointCount -= 2;
				}
			}
			if (s.pointCount <= 2) {
				return false;
			}
		}
		s.addPoint(x,y);
		if(mergeEnclosed) {
			// skip the leading points that still lie close to the first point
			int i = 2;
			for(; i < s.pointCount; i+=2) {
				if (Math.abs(s.points[0] - s.points[i]) > w) break;
				if (Math.abs(s.points[1] - s.points[i+1]) > w) break;
			}
			// If points 1 and 2 lie near the start, i stops at 6: a count of 10 becomes 6, and
			// floats 6..9 move to 2..5. If only the first point would remain, the method returns
			// false without calling refresh.
			if (s.pointCount - (i-2) <= 2) {
				return false;
			}
			s.pointCount-= (i-2);
			System.arraycopy(s.points, i, s.points, 2, s.pointCount-2);
		}
		s.refresh();
		return true;
	}

	@Override
	public final void applyConfig(int index,Context context, BrushPrefs prefs) {
		this.color= prefs.getLineStyle(index, getColor());
		this.alpha= prefs.getOpacity(index, getAlpha());
		this.width = prefs.getPaintSize(index, getWidth());
		
		this.cachedKey = -1;
	}
	
	@Override
	protected final void drawPathLine(Canvas c, Path p) {
		c.drawPath(p,paint);
	}

	@Override
	protected final void drawElementLine(Canvas c, PathShape line){
		paint.setColor(line.color);
		paint.setStrokeWidth(scaleValue(line.strokeWidth));
		applyDashEffect(line,paint);
		return;
	}

	@Override
	protected final float scaleValue(float value){
		// Widths have a floor of 0.3 density units; at density 2, a width of 0.2 draws as 0.6, and
		// getSize gives a width of 4 as 5.
		return Math.max(value,0.3f*AppSettings.density);
	}

	@Override
	public final float getSize(Element element) {
		return scaleValue(((PathShape)element).strokeWidth + 1);
	}

}
