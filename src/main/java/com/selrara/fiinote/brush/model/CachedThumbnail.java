/*
 * Draws one page thumbnail onto a canvas, scaled to width w. With useCache it first tries a plain
 * decode of the file at the attachment directory plus fileSuffix, and returns straight after
 * drawing it. Otherwise, or when that decode yields nothing, it loads through the shared
 * BitmapCache under a lock, bounded by screen or settings sizes, and draws a translucent
 * placeholder rectangle if nothing loads. A dashed outline is added when selected, drawn with one
 * static Paint shared by every instance.
 */
package com.selrara.fiinote.brush.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;
import com.selrara.fiinote.wxapi.EditorHost;

import java.io.File;

public final class CachedThumbnail {
	
	public String fileSuffix;
	public int w, h;
	
	public final void draw(Context context, Canvas canvas, String notePath, String path, BrushRegistry state, boolean selected, boolean useCache) {
		
		CachedBitmap bitmap = null;
		if(useCache){
			bitmap = BitmapCache.decodeFileSafely(NoteDocument.getAttachmentDir(notePath, path) + fileSuffix);
			if(bitmap != null){
				canvas.save();
				// The factor maps the bitmap's width onto w, and height follows by the same
				// factor, so h is not applied to the image.
				float scale = (float)w / bitmap.bitmap.getWidth();
				canvas.translate(1, 0);
				canvas.scale(scale, scale);
				canvas.drawBitmap(bitmap.bitmap, Paints.matrix, Paints.blurPaint);
				canvas.restore();
				bitmap.bitmap.recycle();
				// This early return also skips the selection outline below.
				return;
			}
		}
		
		int maxSize, maxSelect;
		if(context == null){
			// Without a context the size bounds come from AppSettings, with 320 times density2 as
			// a floor.
			maxSize = Math.max(
					Math.max(AppSettings.defaultWidth, AppSettings.defaultHeight),
					(int)(320 * AppSettings.density2));
			maxSelect = Math.max(AppSettings.defaultWidth, (int)(320 * AppSettings.density2));				
		}else{
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
			// maxSelect is the reference width that the selection stroke is scaled against: the
			// editor's selection end for an EditorHost, otherwise the screen width.
			maxSelect = context instanceof EditorHost ?
					((EditorHost)context).getSelectionEnd() : metrics.widthPixels;
		}
		
		synchronized (BitmapCache.INSTANCE) {
			File file = new File(NoteDocument.getAttachmentDir(notePath, path) + fileSuffix);
			if(file.exists()) bitmap = BitmapCache.INSTANCE.load(file, maxSize, AppSettings.getMaxBitmapSize(), path);
			if(bitmap == null) {
				state.defaultTool.basePaint.setColor(0x22808080);
				canvas.drawRect(0, 0, w, h, state.defaultTool.basePaint);
			} else {
				canvas.save();
				float scale = (float)w / bitmap.bitmap.getWidth();
				canvas.scale(scale, scale);
				canvas.drawBitmap(bitmap.bitmap, Paints.matrix, Paints.blurPaint);
				canvas.restore();
			}
		}
		
		if(selected){
			float width = Math.max(1, AppSettings.density2 / 2);
			// With density2 4 the width is 2, and with w 200 and maxSelect 800 the scale is 0.25,
			// giving a 0.5 stroke with dashes and gaps of 1.
			float scale = (float)w / maxSelect;
			strokePaint.setStrokeWidth(width * scale);
			strokePaint.setPathEffect(new DashPathEffect(new float[]{2 * width * scale, 2 * width * scale}, 0));
			strokePaint.setColor(0x90808080);
			canvas.drawRect(width * scale, width * scale, w, h, strokePaint);
		}
	}
	
	private static final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	static {
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
	}
}
