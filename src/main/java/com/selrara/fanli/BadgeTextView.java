package com.selrara.fanli;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

/**
 * Text view drawn over the shared rounded path filled with badgeColor.
 */
public final class BadgeTextView extends TextView {


	private int badgeColor;

	public BadgeTextView(Context context) {
		super(context);

		setWillNotDraw(false);
		setDrawingCacheEnabled(false);
	}

	/**
	 * No invalidate here, so a new color shows only on the next redraw.
	 */
	public final void setBadgeColor(int color) {
		this.badgeColor = color;
	}

	@Override
	protected final void onDraw(Canvas canvas) {

		// Built with density2 rather than density, but it is stored in the same static as
		// PriceBadgeView; whichever view draws first fixes the shape for both.
		if (PriceBadgeView.roundedClipPath == null) {
			PriceBadgeView.roundedClipPath = new Path();

			RectF r1 = new RectF(0, 0, getWidth(), getHeight());
			int r = Math.min(15, Math.max(4, (int)(getWidth() / AppSettings.density2 / 20)));
			PriceBadgeView.roundedClipPath.addRoundRect(r1, r * AppSettings.density2, r * AppSettings.density2, Path.Direction.CW);
		}
		Paints.solidFillPaint.setColor(this.badgeColor);
		canvas.drawPath(PriceBadgeView.roundedClipPath, Paints.solidFillPaint);

		super.onDraw(canvas);
	}
}
