/*
 * Fill tool that stamps one of four decoded drawable bitmaps at each point, chosen by scheme
 * modulo 4 and drawn 18 dp wide. applyConfig loads the shared bitmaps once under lock and then
 * sets a fixed colour, alpha and width. drawPoint draws nothing before the first configuration.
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

public final class FrameStamp extends FillTool {
	
	private static Bitmap[] images;
	
	protected FrameStamp() {
		super(13);
	}
	
	@Override
	public final float getSize(Element element) {
		return 18 * AppSettings.density;
	}
	
	@Override
	public final void applyConfig(int scheme, Context context, BrushPrefs prefs) {
		synchronized (lock) {
			if (images == null)
				images = new Bitmap[] {
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.guo1),
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.guo2),
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.guo3),
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.guo4) };
		}
		
		color = -1;
		alpha = 100;
		width = 0;
		cachedKey = -1;
	}
	
	@Override
	protected final void drawPoint(Canvas canvas, int scheme, float x, float y) {
		if (images != null) {
			// The scale factor comes from the first bitmap's width and is used for all four
			// bitmaps.
			float scale = 18 * AppSettings.density / images[0].getWidth();
			matrix.setScale(scale, scale);
			// Offsets by 9 dp both ways; at density 2 the stamp is 36 px wide and is shifted 18 px
			// up and left.
			matrix.postTranslate(x - 18 * AppSettings.density / 2, y - 18 * AppSettings.density / 2);

			synchronized (lock) {
				// scheme % 4 wraps any non-negative scheme into the array; e.g. 6 picks the third
				// bitmap.
				canvas.drawBitmap(images[scheme % 4], matrix, paint);
			}
		}
	}
}
