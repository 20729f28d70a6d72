/*
 * Fill tool that stamps one shared drawable bitmap, 20 dp wide, at each point, tilted by scheme:
 * upright, 30° or -30°. applyConfig decodes the bitmap once under lock and sets a fixed colour,
 * alpha and width. drawPoint draws nothing until then.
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

public final class RotatingStamp extends FillTool {
	
	private static Bitmap image;
	
	protected RotatingStamp() {
		super(14);
	}
	
	@Override
	public final float getSize(Element element) {
		return 20 * AppSettings.density;
	}
	
	@Override
	public final void applyConfig(int scheme, Context context, BrushPrefs prefs) {
		synchronized (lock) {
			if (image == null)
				image = BitmapFactory.decodeResource(context.getResources(), R.drawable.cao);
		}
		
		color = -1;
		alpha = 100;
		width = 0;
		cachedKey = -1;
	}

	@Override
	protected final void drawPoint(Canvas canvas, int scheme, float x, float y) {
		if (image != null) {
			float scale = 20 * AppSettings.density / image.getWidth();

			// scheme % 3 gives 0 for upright, 1 for 30° and 2 for -30°; rotating before scaling
			// keeps the pivot in bitmap pixels. E.g. scheme 4 gives 30°.
			if (scheme % 3 == 0) {
				matrix.setScale(scale, scale);
			} else {
				if (scheme % 3 == 1)
					matrix.setRotate(30, image.getWidth() / 2, image.getWidth() / 2);
				else
					matrix.setRotate(-30, image.getWidth() / 2, image.getWidth() / 2);

				matrix.postScale(scale, scale);
			}

			// Places the stamp's origin 10 dp up and left of (x, y), which is 20 px at density 2.
			matrix.postTranslate(x - 20 * AppSettings.density / 2, y - 20 * AppSettings.density / 2);

			synchronized (lock) {
				canvas.drawBitmap(image, matrix, paint);
			}
		}
	}
}
