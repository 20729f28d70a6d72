/*
 * Wraps an ARGB bitmap used as a thumbnail, with an optional 100-pixel strip below the image for a
 * watermark. create allocates at full size. createDownscaled retries at halving sizes when
 * allocation fails and records the divisor in sampleSize. getHeight leaves out the strip, so
 * callers see only the image area. drawWatermark fills the strip and centres a language-dependent
 * caption ending with the app name.
 */
package com.selrara.fiinote.editor.stroke;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.gartabex.freenote.R;

public final class ThumbnailBitmap {

	private Bitmap bitmap;
	public int sampleSize;
	
	private boolean watermarked;
	
	private ThumbnailBitmap(Bitmap bases,int sample,boolean watermarked) {
		this.watermarked=watermarked;
		this.bitmap=bases;
		this.sampleSize=sample;
	}

	private ThumbnailBitmap(Bitmap bases,boolean watermarked) {
		this(bases,1,watermarked);
	}
	
	public static ThumbnailBitmap create(int width,int height,boolean watermark) {
		// For example, 300 by 400 with a watermark allocates a 300 by 500 bitmap.
		return new ThumbnailBitmap( Bitmap.createBitmap(width, watermark?(height+100):height, Bitmap.Config.ARGB_8888),watermark);
	}

	// Halves the size until the allocation succeeds
	public static ThumbnailBitmap createDownscaled(int width,int height,boolean watermark) {
		int sampleSize=1,baseHeight=watermark?100:0;
		while (true) {
			try {
				// On any Throwable, including OutOfMemoryError, sampleSize doubles: 1, 2, 4... The
				// strip stays full height. Once neither side can shrink further, the error is rethrown.
				return new ThumbnailBitmap( Bitmap.createBitmap(width/sampleSize,height/sampleSize+baseHeight,Bitmap.Config.ARGB_8888),sampleSize,watermark);
			} catch (Throwable e) {
				if (width/sampleSize<=1 && height/sampleSize<=1) throw e;
				sampleSize<<=1;
			}
		}
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void drawWatermark(Context context) {

		if (watermarked) {
			Canvas canvas=new Canvas(bitmap);
			// The strip is the bottom 100 rows, matching the extra height added when the bitmap
			// was created.
			Rect rect=new Rect(0,bitmap.getHeight()-100,bitmap.getWidth(),bitmap.getHeight());
			Paints.solidFillPaint.setColor(0xffeeeeee);
			canvas.drawRect(rect, Paints.solidFillPaint);
			TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			paint.setTextSize(25);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(0xff808080);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Adding half of (-descent - ascent) to the centre Y puts the text's vertical midpoint
			// on the strip's centre line, because ascent is negative.
			canvas.drawText((("zh".equals(AppSettings.language)?("CN".equals(AppSettings.country)?"来自":"來自"):"en".equals(AppSettings.language)?"From ":"@")+context.getString(R.string.app_name)), rect.centerX(),
					rect.centerY() + (-fm.descent - fm.ascent) / 2f, paint);
		}
	}
	
	public int getWidth() {
		return bitmap.getWidth();
	}
	
	public int getHeight() {
		return bitmap.getHeight()-(watermarked?100:0);
	}
	
	public boolean isWatermarked() {
		return watermarked;
	}
	
}
