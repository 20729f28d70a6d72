package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selrara.fiinote.config.AppSettings;

/**
 * ImageView that clips to rounded corners and sizes its height from the drawable's aspect ratio.
 */
public class AspectRatioImageView extends ImageView {
	/**
	 * The clip path and rect are static and shared by all instances, so drawing must stay on the
	 * UI thread.
	 */
	private static Path clipPath ;
	static RectF clipRect = new RectF();
	
	private boolean cornerTopLeft = true;
	private boolean cornerTopRight = true;
	private boolean cornerBottomLeft = true;
	private boolean cornerBottomRight = true;
	
	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Set to false if want sharp corner on top/bottom...
	 * @param context
	 * @param top
	 * @param bottom
	 */
	public AspectRatioImageView(Context context, boolean top, boolean bottom) {
		super(context);
		cornerTopLeft = cornerTopRight = top;
		cornerBottomLeft = cornerBottomRight = bottom;
	}
	
	/**
	 * Set to false if want sharp corner on top left/top right/bottom left/bottom right...
	 * @param context
	 * @param tl
	 * @param tr
	 * @param bl
	 * @param br
	 */
	public AspectRatioImageView(Context context, boolean tl, boolean tr
			, boolean bl, boolean br) {
		super(context);
		cornerTopLeft = tl;
		cornerTopRight = tr;
		cornerBottomLeft = bl;
		cornerBottomRight = br;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cornerTopLeft || cornerBottomLeft || cornerTopRight || cornerBottomRight) {
			//If there is any rounded corner
			if (clipPath == null) {
				clipPath = new Path();
			} else {
				clipPath.rewind();
			}
			// The radius is the width in density2 units divided by 20, held between 4 and 15. For
			// example, 400 units gives 20, which is capped to 15.
			int radius = Math.min(15, Math.max(4, (int) (getWidth() / AppSettings.density2 / 20f)));
			//if not top left and not bottom left, then just set bounds
			//to be offscreen, thus no round corner in the left
			int left = (!cornerTopLeft && !cornerBottomLeft)
					? -radius * 4 : 0;
			int right = (!cornerTopRight && !cornerBottomRight)
					? getWidth() + radius * 4 : getWidth();
			int top = (!cornerTopLeft && !cornerTopRight)
					? -radius * 4 : 0;
			int bottom = (!cornerBottomLeft && !cornerBottomRight)
					? getHeight() + radius * 4 : getHeight();
			clipRect.set(left, top, right, bottom);
			clipPath.addRoundRect(clipRect, radius * AppSettings.density2, radius * AppSettings.density2, Path.Direction.CW);
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d=getDrawable();

		// A zero intrinsic width would divide by zero, so layout falls back to the default
		// measure.
		if (d!=null && d.getIntrinsicWidth()!=0){
			int width=MeasureSpec.getSize(widthMeasureSpec);
			// The content height scales the padded-in width by the drawable's ratio. At width 300
			// with no padding, a 100x50 drawable gives height 150.
			int height=(width-getPaddingLeft()-getPaddingRight()) * d.getIntrinsicHeight()
					/ d.getIntrinsicWidth() + getPaddingBottom() + getPaddingTop();

			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
