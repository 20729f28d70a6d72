/*
 * Paints a saturation and value square for one hue by multiplying a horizontal gradient from white
 * to the pure hue with a vertical gradient from white to black. The result is rendered into an
 * off-screen bitmap and reused until setHue marks it stale. When the bitmap cannot be allocated,
 * the gradient is drawn straight to the canvas on every frame. A small ring at cursorX and cursorY
 * shows the picked point in colours inverted from those beneath it.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

public class HueView extends View {

	Paint gradientPaint;
	Shader hueShader;
	float hue;
	float[] hsv = new float[3];
	Shader valueShader;
	Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * -1 means no cursor; onDraw skips the ring while cursorX is -1.
	 */
	int cursorX=-1;				//hue cursor x
	int cursorY=-1;

	private Bitmap buffer;
	private Canvas bufferCanvas;
	private boolean bufferValid=false;
	
	
	public HueView(Context context) {
		this(context, null);
	}
	
	public HueView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public HueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDrawingCacheEnabled(false);
		// This matrix maps each colour channel c to 255 - c and keeps alpha, so the cursor inverts
		// whatever it is drawn over.
		cursorPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
		      -1f, 0, 0, 0, 255,
		      0, -1f, 0, 0, 255,
		      0, 0, -1f, 0, 255,
		      0, 0, 0, 1f, 0 })));
		cursorPaint.setStyle(Paint.Style.FILL);
		cursorPaint.setColor(0xff808080);
	}
	
	public final void recycleBuffer(){
		if(buffer!=null){
			buffer.recycle();
			buffer = null;
			bufferCanvas=null;
			bufferValid=false;
		}
	}

	final public void setHue(float hue) {
		this.hue = hue;
		bufferValid=false;
		invalidate();
	}

	public boolean isOpaque() {
		return true;
	}

	@Override protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		
		int width=getWidth(), height=getHeight();

		// The bitmap is made at the view's size on first draw; after recycleBuffer the next draw
		// allocates a new one.
		if(buffer==null){
			try{
				buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				bufferCanvas=new Canvas(buffer);
			}catch(Throwable t){
				//without a buffer the gradient is drawn directly
			}
		}

		if (!bufferValid){

			if (gradientPaint == null) {
				gradientPaint=new Paint();
				// The vertical shader is built once, from the height at that first draw.
				valueShader=new LinearGradient(0, 0, 0, height, 0xffffffff, 0xff000000, Shader.TileMode.CLAMP);
			}

			hsv[2] = 1;
			hsv[1] = 1;
			hsv[0] = hue;
			
			int argb = Color.HSVToColor(hsv);

			hueShader=new LinearGradient(0, 0, width, 0, 0xffffffff, argb, Shader.TileMode.CLAMP);
			// MULTIPLY gives the pure hue at the top right, white at the top left and black along
			// the bottom row.
			ComposeShader compose=new ComposeShader(valueShader, hueShader, PorterDuff.Mode.MULTIPLY);
			gradientPaint.setShader(compose);


			// Without a buffer, bufferValid stays false, so this branch repaints the gradient on
			// every draw.
			if(buffer==null)
				canvas.drawRect(0, 0, width, height, gradientPaint);
			else{
				bufferCanvas.drawRect(0, 0, width, height, gradientPaint);
				bufferValid=true;
			}
		}
		
		if(bufferValid){
			canvas.drawBitmap(buffer, Paints.matrix, Paints.blurPaint);
		}
		

		//draw the cursor
		if (cursorX != -1) {
			Path p=new Path();
			// Two circles wound in opposite directions cancel inside the 3.5 dp radius under the
			// default winding fill, leaving a 1 dp wide ring.
			p.addCircle(cursorX, cursorY, 3.5f * AppSettings.density, Path.Direction.CCW);
			p.addCircle(cursorX, cursorY, 4.5f * AppSettings.density, Path.Direction.CW);
			
			if(bufferValid){
				// Drawing the buffer through the inverting paint inside this clip shows the
				// inverted gradient only on the ring; this is the last step, so the clip is not
				// undone.
				canvas.clipPath(p);
				canvas.drawBitmap(buffer, Paints.matrix, cursorPaint);
			}
			else{
				// Without a buffer, the ring is drawn in the paint's fixed gray, passed through
				// the same inverting filter.
				canvas.drawPath(p, cursorPaint);
			}
		}
		
	}
}
