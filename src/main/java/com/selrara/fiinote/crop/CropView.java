/*
 * Draws the image being edited and the crop overlay from state held by the owning Crop activity.
 * Each onDraw loads the bitmap from BitmapCache under a lock on it. It then rebuilds imageMatrix
 * to place the decoded bitmap on the same on-screen rectangle that fitImage computes. Finally it
 * dims everything outside the live crop rectangle and outlines it. Touch handling lives in Crop,
 * which invalidates this view after drags, rotations and resets.
 */
package com.selrara.fiinote.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.brush.ImagePen;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;
import com.selrara.fiinote.util.CommonUtils;

public class CropView extends View{
	
	Crop cropActivity;
	Paint paint1 = new Paint();
	Paint paint2;
	
	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawingCacheEnabled(false);

		// The view must be inflated inside a Crop activity; any other context fails this cast with
		// ClassCastException.
		cropActivity = (Crop)context;
		
		paint2 = new Paint();
		paint2.setStrokeWidth(2);
		paint2.setAntiAlias(true);
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setColor(0xffffffff);

		setLongClickable(false);
	}
	

	
	/**
	 * Draws a dark checkerboard of 40 dp squares across the whole view, but only when
	 * ImagePen.hasTransparentCorner reports true for the bitmap. The two loops fill alternating
	 * squares. At density 2 the first fills x 80, 240, ... in rows 0, 160, ..., and the second
	 * fills x 0, 160, ... in rows 80, 240, ...
	 */
	public static void drawGrid(Canvas canvas,int width,int height,Bitmap bitmap){
        final int checkerColor=0xff282828;
        
        if(ImagePen.hasTransparentCorner(bitmap)){
            Paints.solidFillPaint.setColor(checkerColor);
            int stride=(int)(40*AppSettings.density);
            for(int i=stride;i<width;i+=2*stride){for(int j=0;j<height;j+=2*stride)canvas.drawRect(i,j, i+stride, j+stride, Paints.solidFillPaint);}
            for(int i=0;i<width;i+=2*stride){for(int j=stride;j<height;j+=2*stride)canvas.drawRect(i,j, i+stride, j+stride, Paints.solidFillPaint);}
        }
    }
	
	
	
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(0xff181818);
		
		
		final int MAX_SIZE=AppSettings.getMaxBitmapSize();
		synchronized (BitmapCache.INSTANCE) {
			// While busy, only the background colour is drawn.
			if(cropActivity.busy) return;
			CachedBitmap cached = BitmapCache.INSTANCE.load(CommonUtils.toFile(cropActivity.cropPath), Integer.MAX_VALUE, MAX_SIZE,null);
			if(cached==null) return;
			
			drawGrid(canvas,getWidth(),getHeight(),cached.bitmap);
	        // setScale replaces whatever the previous frame left in imageMatrix, and it scales
	        // decoded pixels back to the file's pixel size.
	        cropActivity.imageMatrix.setScale(cached.sampleSize, cached.sampleSize);
	        if (cropActivity.rotation != 0) cropActivity.imageMatrix.postRotate(cropActivity.rotation, (float)cropActivity.imageWidth /2 , (float)cropActivity.imageHeight/ 2);
	        // Rotating about the centre leaves a 90 or 270 degree image off the origin, and this
	        // shift moves its top-left back to 0,0. Example: 400 x 200 rotated 90 spans x 100..300
	        // and y -100..300, and trans -100 moves it to 0..200 by 0..400.
	        if (cropActivity.rotation==90||cropActivity.rotation==270) {
	            final float trans = (cropActivity.imageHeight - cropActivity.imageWidth) / 2f;
	            cropActivity.imageMatrix.postTranslate(trans, -trans);
	        }
	        
	        
	        float w = (cropActivity.rotation == 0 || cropActivity.rotation == 180) ? cropActivity.imageWidth : cropActivity.imageHeight;
	        float h = (cropActivity.rotation == 0 || cropActivity.rotation == 180) ? cropActivity.imageHeight : cropActivity.imageWidth;
	        // Applies the same fit scale as fitImage, recomputed from the image and box sizes
	        // rather than read from fitScale.
	        if (w > cropActivity.boxWidth|| h> cropActivity.boxHeight) {
                float rx = w / cropActivity.boxWidth;
                float ry = h / cropActivity.boxHeight;

                if (rx > ry) {
                	cropActivity.imageMatrix.postScale((float)1 / rx, (float)1 / rx);
                } else {
                	cropActivity.imageMatrix.postScale((float)1 / ry, (float)1 / ry);
                }
	        }
	        // Adds the centring offset used for fitImage's rectangle, so the overlay lines up with
	        // the picture.
	        cropActivity.imageMatrix.postTranslate(cropActivity.margin+(cropActivity.boxWidth - w*cropActivity.fitScale) / 2, cropActivity.margin+(cropActivity.boxHeight - h*cropActivity.fitScale) / 2);
	        canvas.drawBitmap(cached.bitmap, cropActivity.imageMatrix, Paints.blurPaint);
	        
	    }

		// Semi-transparent black covers the four bands outside the rectangle. The edges are
		// ordered first because a drag can leave them crossed.
		paint1.setColor(0xff000000);
		paint1.setAlpha(130);
        // 绘制左上右下四个块
        int top = Math.min(cropActivity.cropTop, cropActivity.cropBottom);
        int bottom = Math.max(cropActivity.cropTop, cropActivity.cropBottom);
        int left = Math.min(cropActivity.cropLeft, cropActivity.cropRight);
        int right = Math.max(cropActivity.cropLeft, cropActivity.cropRight);

        canvas.drawRect(0, 0, getWidth(), top, paint1);
        canvas.drawRect(0, top, left, bottom, paint1);
        canvas.drawRect(right, top, getWidth(), bottom, paint1);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), paint1);

        paint1.setStrokeWidth(2);
        paint1.setAntiAlias(true);
        paint1.setStyle(Paint.Style.FILL);
        paint1.setColor(0);

        canvas.drawRect(left, top, right, bottom, paint1);
     // 画白线
        canvas.drawRect(left - 2, top - 2, right + 2, bottom + 2, paint2);
	}

}
