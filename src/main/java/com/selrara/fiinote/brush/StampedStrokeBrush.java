/*
 * Draws a straight stroke between the first two stored points as a chain of subclass stamps.
 * drawTextWithFlag walks from the first point toward the second, cycles through getStampScales and
 * calls drawStamp for each. The constructor sets color to -1, which makes the inherited
 * updatePoints skip arrows.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.brush.model.VectorElement;
import com.selrara.fiinote.config.AppSettings;

public abstract class StampedStrokeBrush extends ElementUtils{

	public StampedStrokeBrush(int type) {
		super(type);
		this.cachedKey=-1;
		this.color=-1;
		this.strokePaint.setStrokeCap(Paint.Cap.SQUARE);
		this.strokePaint.setStrokeJoin(Paint.Join.MITER);
		this.paint.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	}

	protected Matrix matrix=new Matrix();
	protected final Paint paint=new Paint();

	@Override
	public final Element createElement(int rgb,float[] points,float scale){
		return new VectorElement(type, (rgb&0xFFFFFF)|(this.alpha<<24), 0, points,null);
	}

	protected abstract void drawStamp(Canvas canvas,int index, float cx, float cy, float size,float ratio,float angle);

	protected float getStampGap(){
		return 1f;
	}

	protected abstract float[] getStampScales();

	/**
	 * Fixed base stamp size of 16dp, whatever the element.
	 */
	@Override
	public float getSize(Element element) {
		return 16*AppSettings.density;
	}

	@Override
	public final void drawTextWithFlag(Context c,BrushRegistry reg,Canvas canvas,Element element,Path temp,float dpi,String unused,String unused2,boolean unused3,int unused4,boolean unused5){
		PathShape shape=(PathShape)element;
		if(shape.pointCount<4)
			return;
		final float size=getSize(shape);
		final float [] stampScales=getStampScales();
		float spacing=getStampGap();
		float ox=shape.points[0];
		float oy=shape.points[1];
		float currentPx=shape.points[2];
		float currentPy=shape.points[3];
		float dist=(float)Math.hypot(ox-currentPx, oy-currentPy);
		// The angle points from the second point back toward the first.
		float angle=(float)Math.atan2(oy-currentPy, ox-currentPx);

		// stamps are placed one after another, starting at the first point
		float cx=ox, cy=oy;
		float ds=0;
		int index=0;
		boolean is_first_index=true;
		for(;;){
			// ds adds each stamp's full scaled width plus half the gap, and the loop stops once ds
			// passes dist. The first stamp is drawn regardless.
			ds+=(stampScales[index]+spacing/2)*size;
			if(is_first_index || ds<=dist){
				float currentDist;
				if(is_first_index){
					is_first_index=false;
					currentDist=(stampScales[0])*size/2;
				}else{
					// Each step moves by half the previous width, half the current width and the
					// gap. At size 16 with scales 1.09375 and 1.6875 and gap 0, the first centre
					// lies 8.75 from the start and the second at 31, drawn only if dist is at
					// least 44.5.
					if(index>0){
						currentDist=(stampScales[index-1]+stampScales[index]+spacing)*size/2;
					}else{//the last stamp in before
						currentDist=(stampScales[stampScales.length-1]+stampScales[0]+spacing)*size/2;
					}
				}
				cx+=(currentPx-ox)*currentDist/dist;
				cy+=(currentPy-oy)*currentDist/dist;
				drawStamp(canvas, index, cx, cy, stampScales[index]*size,size,angle);
				// The index wraps, so the scales and stamps repeat in order.
				index=(index+1)%stampScales.length;
			}else{
				return;
			}
		}
	}

}
