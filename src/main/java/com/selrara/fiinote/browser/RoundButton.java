/*
 * A round floating button drawn in onDraw: a contrast disc under a translucent base-colour disc,
 * topped by a plus sign or an icon. The icon is chosen by sentinel values set through setIcon, and
 * whether color is black picks the white or dark artwork. Pressing shrinks everything to 76%.
 * setRotation rotates only the drawing, and playPressAnimation replays a scale-up from zero.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public class RoundButton extends View {

	/**
	 * Scales from 0 to full size about the centre over 200ms with ease-in-out, as set up in both
	 * constructors.
	 */
	private Animation pressAnimation = new ScaleAnimation(0, 1, 0, 1,
			ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
			ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

	private CharSequence text;
	private int color;
	private float rotation;
	/**
	 * -1 draws the plus sign; -100, -101 and -102 pick the clock, mic and videocam icons. Any
	 * other value draws the camera icon, so the value is never used as a resource id.
	 */
	private int icon = -1;
	
	public RoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false);
		this.setDrawingCacheEnabled(false);

		pressAnimation.setDuration(200);
		pressAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public RoundButton(Context context) {
		super(context);
		this.setWillNotDraw(false);
		this.setDrawingCacheEnabled(false);

		pressAnimation.setDuration(200);
		pressAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

	}

	static RectF rect = new RectF();

	/**
	 * Both circles share a radius: the first uses white unless colorFg is opaque black, and the
	 * bgColor fill is drawn over it.
	 */
	public static void drawDisc(Canvas canvas, float cx, float cy, float r,
			int bgColor) {

		Paints.highlightPaint.setColor(Paints.colorFg != 0xFF000000 ? 0xFFffffff
				: 0xFF000000);
		canvas.drawCircle(cx, cy, r, Paints.highlightPaint);

		Paints.fillPaint.setColor(bgColor);
		canvas.drawCircle(cx, cy, r, Paints.fillPaint);

	}

	public final CharSequence getText() {
		return text;
	}

	public final void setColor(int color) {
		this.color = color;
		invalidate();
	}

	/**
	 * No invalidate is needed here, because onDraw never reads text.
	 */
	public final void setText(CharSequence text) {
		this.text = text;
	}

	/**
	 * Cancelling and resetting first makes a repeated press restart the scale from zero.
	 */
	public final void playPressAnimation() {
		pressAnimation.cancel();
		pressAnimation.reset();
		startAnimation(pressAnimation);
	}
	
	public final void setIcon(int resId){
		this.icon = resId;
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {

		float cx = getWidth() / 2;
		float cy = getHeight() / 2;
		canvas.save();
		
		// The stored angle rotates the canvas about the centre; setRotation does not call the
		// superclass, so the view's bounds stay put.
		canvas.rotate(rotation,cx,cy);
		float sw = 3 * AppSettings.density;
		float length = 20 * AppSettings.density;
		// At density 2 and a width of 112px, r = 56 - 8 = 48, which shrinks to about 36.5 while
		// pressed.
		float r = getWidth() / 2 - 4 * AppSettings.density;

		if (isPressed()) {
			r *= .76f;
			length *= .76f;
			sw *= .76f;
		}

		drawDisc(canvas, cx, cy, r, CommonUtils.withAlpha(240,AppSettings.baseColor));
		if (icon==-1) {
			// plus sign
			Paints.fillPaint.setColor(color);
			canvas.drawRect(cx - sw / 2, cy - length / 2, cx + sw / 2, cy + length / 2, Paints.fillPaint);
			canvas.drawRect(cx - length / 2, cy - sw / 2, cx + length / 2, cy + sw / 2, Paints.fillPaint);
		} else {
			Drawable drawable;
			if (icon==-100) {
				// A black color selects the _w artwork; any other color selects _b.
				drawable = getContext().getResources().getDrawable(color==Color.BLACK?R.drawable.clock_w:R.drawable.clock_b);
			} else if (icon==-101){
				drawable = getContext().getResources().getDrawable(color==Color.BLACK?R.drawable.mic_w:R.drawable.mic_b);				
			} else if (icon==-102){
				drawable = getContext().getResources().getDrawable(color==Color.BLACK?R.drawable.videocam_w:R.drawable.videocam_b);				
			} else {
				drawable = getContext().getResources().getDrawable(color==Color.BLACK?R.drawable.cam_w:R.drawable.cam_b);	
			}
			
			drawable.setBounds((int)(cx-length/2),(int)(cy-length/2) , (int)(cx+length/2), (int)(cy+length/2));
			drawable.draw(canvas);
		}

		canvas.restore();

	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Invalidating redraws the view so the pressed shrink appears and disappears at once.
		invalidate();
	}

	@Override
	public void setRotation(float rotation) {
		this.rotation = rotation;
		invalidate();
	}
}
