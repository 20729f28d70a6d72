/*
 * Stamps one of four decoded drawable bitmaps along a stroke, each scaled to the stroke segment
 * length cos and turned to follow the stroke direction. applyConfig decodes the shared bitmaps
 * once, under lock, and then defers to the parent. drawStamp draws nothing until that has
 * happened.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class BitmapStamp extends StampedStrokeBrush {
	
	private static final float[] unitScales = { 1, 1, 1, 1 };
	/**
	 * Shared by all instances and decoded at most once; scheme indexes it directly, so scheme must
	 * be 0 to 3.
	 */
	private static Bitmap[] images;
	
	public BitmapStamp() {
		super(17);
	}
	
	@Override
	public final float getSize(Element element) {
		return 22 * AppSettings.density;
	}
	
	@Override
	public final void applyConfig(int scheme, Context context, BrushPrefs prefs) {
		synchronized (lock) {
			if (images == null)
				images = new Bitmap[] {
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.shu1),
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.shu2),
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.shu3),
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.shu4) };
		}
		
		super.applyConfig(scheme, context, prefs);
	}
	
	@Override
	protected final float[] getStampScales() {
		return unitScales;
	}
	
	@Override
	protected final float getStampGap() {
		return 0;
	}
	
	@Override
	protected final void drawStamp(Canvas canvas, int scheme, float x, float y, float cos, float sin, float rotation) {
		if (images != null) {
			// Makes the bitmap's width come out as cos pixels; e.g. a 64 px wide image with cos 32
			// gives scale 0.5.
			float scale = cos / images[scheme].getWidth();
			// rotation is in radians and becomes degrees plus a 180° turn, pivoting on the
			// bitmap's centre before scaling.
			matrix.setRotate((180 + rotation * 180 / 3.14159f), images[scheme].getWidth() / 2, images[scheme].getHeight() / 2);
			matrix.postScale(scale, scale);

			// Moves the stamp back by half of cos and half of sin from (x, y).
			matrix.postTranslate(x - cos / 2, y - sin / 2);

			synchronized (lock) {
				canvas.drawBitmap(images[scheme], matrix, paint);
			}
		}
	}
}
