/*
 * Title-bar button that draws one of three icons chosen by an integer state and flips between
 * states with a 3D animation. setState or setStateAnimated records the old and new state and a
 * start time. onDraw then spends about two thirds of 400 ms turning the old icon away and the last
 * third turning the new one in, re-posting itself every 60 ms until the time is up. State 5 hides
 * the view, and states other than 3, 4 and 6 draw nothing.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.core.PageFlipAnimator;
import com.gartabex.freenote.R;

public class AddBtn extends View {

	private Paint paint;
	private Drawable checkDrawable;
	private Drawable leftWhiteDrawable;
	private Drawable leftBlackDrawable;
	
	public int state;
	private int previousState;
	private boolean reverse;
	private Context context;
	
	public AddBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setDrawingCacheEnabled(false);
		paint = new Paint();
		paint.setColor(0);
		paint.setStyle(Paint.Style.FILL);
		leftWhiteDrawable = context.getResources().getDrawable(R.drawable.left_w);
		leftBlackDrawable = context.getResources().getDrawable(R.drawable.left_b);
		checkDrawable = context.getResources().getDrawable(R.drawable.gou);
	}
	
	/**
	 * Centers a 16dp-square icon 12dp from the left edge and halfway down; at density 2 that is a
	 * 32 px box centered at x 24. The white icon variant is used when the foreground color is
	 * black. Here w holds the view height.
	 */
	private void drawBtn(Canvas canvas, int _state) {
		float w = getHeight();
		float cx = 24 * AppSettings.density / 2;
		float cy;
		Drawable mDrawable; 
		switch (_state) {
			case 4: // check mark
				cy = (w-0) / 2; 
				mDrawable = checkDrawable;
				break;
			case 6: // back home
				cy = (w-0) / 2; 
				// This icon is loaded on every draw of this state rather than kept in a field like
				// the other two.
				mDrawable = getContext().getResources().getDrawable(Paints.colorFg == Color.BLACK ? R.drawable.backhome_w : R.drawable.backhome_b);			
				break;
			case 3: // left arrow
				cy = (w-0) / 2; 
				mDrawable = Paints.colorFg == Color.BLACK ? leftWhiteDrawable : leftBlackDrawable;			
				break;
			default:
				return;		
		}		
		mDrawable.setBounds((int)(cx - 16 * AppSettings.density / 2),(int)(cy - 16 * AppSettings.density / 2),
			(int)(cx + 16 * AppSettings.density / 2),(int)(cy + 16 * AppSettings.density / 2));			
		mDrawable.draw(canvas);
	}

	public final void setState(int _state)
	{
		setStateAnimated(_state, false, false);
	}	
	public final void setStateAnimated(int _state, boolean animated, boolean _reverse)
	{
		// Nothing happens when the state is unchanged, so previousState always holds the last
		// distinct state.
		if (this.state != _state) {
			if (_state == 5) {
				// this state hides the button
				this.previousState = this.state;
				this.state = _state;
				this.setVisibility(View.GONE);
			} else {
				this.setVisibility(View.VISIBLE);
				// Pivot and camera depth are derived from the height, so a view with no height yet
				// switches straight to the new icon.
				if (getHeight() == 0) animated = false;
				this.previousState = this.state;
				this.state = _state;
				this.reverse = _reverse;
				if (animated) {
					animStartTime = System.currentTimeMillis();
					pivotX = 24 * AppSettings.density / 2;
					pivotY = getHeight() / 2;
					cameraDepth = -getHeight() * 2;
				} else {
					// A start time of zero makes the elapsed time in onDraw far exceed 400 ms, so
					// the new icon is drawn at once.
					animStartTime = 0;
				}
				invalidate();
			}
		}
	}




	public final void setPaintColor(int color) {
		paint.setColor(color);
	}
	
	private long animStartTime;
	private Camera camera = new Camera();
	private float pivotX;
	private float pivotY;
	private float cameraDepth;
	/**
	 * Static, so it is shared by every AddBtn, and each use resets it first.
	 */
	private static Matrix transformMatrix = new Matrix();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long curTime = System.currentTimeMillis();
		// The phase is chosen by elapsed time t. Above 400 ms the icon is static, below 400/1.5 ≈
		// 266.7 ms the old icon flips out, and otherwise the new icon flips in.
		if (curTime - animStartTime > 400) {
			drawBtn(canvas, state);			
		} else {
			// Schedules the next frame while the animation runs; the first frame past 400 ms draws
			// the final icon and schedules nothing.
			postInvalidateDelayed(60);
			if (curTime - animStartTime < 400f / 1.5f) {
				
				float progress = ((float)(curTime - animStartTime)) / (400f / 1.5f);
				float startAngle;
				float endAngle;
				// Reverse passes angles 90 to 0 and forward passes 270 to 360, applied to the
				// previous state's icon.
				if (reverse) {
					startAngle = 90;
					endAngle = 0;
				} else {
					startAngle = 270;
					endAngle = 360;
				}
				
				transformMatrix.reset();
				PageFlipAnimator.applyFlipMatrix(camera, endAngle, startAngle, pivotX, pivotY, cameraDepth, progress, transformMatrix, true);
				canvas.concat(transformMatrix);

				drawBtn(canvas, previousState);
			} else {
				boolean forward = !reverse;
				// Maps t from 266.7 ms to 400 ms onto 0 to 1; for example, t = 333 gives 333/133.3
				// − 2 ≈ 0.5. Once progress reaches 1, no transform is applied.
				float progress = ((float)(curTime - animStartTime) / (400f / 3f)) - 2;
				if (progress > 1) progress = 1;
				
				if (progress < 1) {
					float startAngle;
					float endAngle;
					if (forward) {
						startAngle = 0;
						endAngle = 90;
					} else {
						startAngle = 360;
						endAngle = 270;
					}
					
					transformMatrix.reset();
					PageFlipAnimator.applyFlipMatrix(camera, endAngle, startAngle, pivotX, pivotY, cameraDepth, progress, transformMatrix, false);
					canvas.concat(transformMatrix);

					
				}
				drawBtn(canvas, state);			
			}
		}
		
	}
	
}
