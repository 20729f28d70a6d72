/*
 * Stamp brush with five bitmaps, each paired by index with a width scale in stampScales.
 * applyConfig decodes the bitmaps once into a static array shared by all instances, under the same
 * lock drawStamp takes. The inherited stroke walker calls drawStamp with each stamp's index in
 * turn.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.gartabex.freenote.R;

public final class StampBrush extends StampedStrokeBrush{

	private static final float [] stampScales=new float[]{1.09375f, 1.6875f, 1.125f, 1.15625f, 1f};
	private static Bitmap[] loadedBitmaps;

	public StampBrush() {
		super(18);
	}

	@Override
	public void applyConfig(int mode,Context c,BrushPrefs config){
		synchronized(lock){
			if(loadedBitmaps==null){
				loadedBitmaps=new Bitmap[]{
						BitmapFactory.decodeResource(c.getResources(), R.drawable.ye1),
						BitmapFactory.decodeResource(c.getResources(), R.drawable.ye2),
						BitmapFactory.decodeResource(c.getResources(), R.drawable.ye3),
						BitmapFactory.decodeResource(c.getResources(), R.drawable.ye4),
						BitmapFactory.decodeResource(c.getResources(), R.drawable.ye5)
				};
			}
		}
		super.applyConfig(mode, c, config);
	}

	@Override
	protected void drawStamp(Canvas canvas,int index, float cx, float cy, float size,float ratio,float angle) {
		// Until applyConfig has loaded the bitmaps, nothing is drawn.
		if(loadedBitmaps==null)
			return;
		float scale=size/loadedBitmaps[index].getWidth();
		// Rotates about the bitmap centre by the angle converted from radians to degrees plus 180.
		// It then scales so the width equals size, and shifts back by half of size horizontally
		// and half of ratio vertically.
		matrix.setRotate(angle*180f/3.14159f+180f, loadedBitmaps[index].getWidth()/2, loadedBitmaps[index].getHeight()/2);
		matrix.postScale(scale, scale);
		matrix.postTranslate(cx-size/2, cy-ratio/2);
		synchronized(lock){
			canvas.drawBitmap(loadedBitmaps[index], matrix, paint);
		}
	}

	@Override
	protected float[] getStampScales() {
		return stampScales;
	}

	/**
	 * A gap of zero places the stamps edge to edge.
	 */
	@Override
	protected float getStampGap() {
		return 0f;
	}

}
