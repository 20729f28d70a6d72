/*
 * Paints a rounded rectangle in the badge colour behind ordinary TextView text. The path is cached
 * per view and rebuilt only when the measured size changes. The fill is drawn before super.onDraw
 * so the text lands on top of it.
 */
package com.selrara.fanli;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

/**
 * Text view drawn over its own rounded path filled with badgeColor.
 */
public final class BadgeTextView extends TextView {


	private int badgeColor;

	private Path roundedClipPath;
	private int pathWidth;
	private int pathHeight;

	public BadgeTextView(Context context) {
		super(context);

		// Without this, onDraw is not called for this view and the badge fill never appears.
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);
	}

	public final void setBadgeColor(int color) {
		this.badgeColor = color;
	}

	@Override
	protected final void onDraw(Canvas canvas) {

		// Built with density2 rather than density; kept per view and rebuilt when the size changes.
		if (this.roundedClipPath == null || this.pathWidth != getWidth() || this.pathHeight != getHeight()) {
			this.roundedClipPath = new Path();
			this.pathWidth = getWidth();
			this.pathHeight = getHeight();

			RectF r1 = new RectF(0, 0, getWidth(), getHeight());
			// The corner radius in density2 units is width/20, clamped to 4..15. For example, a
			// width of 300 px at density2 2 gives 7.5, truncated to 7, which is a 14 px radius.
			int r = Math.min(15, Math.max(4, (int)(getWidth() / AppSettings.density2 / 20)));
			this.roundedClipPath.addRoundRect(r1, r * AppSettings.density2, r * AppSettings.density2, Path.Direction.CW);
		}
		// The fill paint is shared, so its colour is set again on every draw.
		Paints.solidFillPaint.setColor(this.badgeColor);
		canvas.drawPath(this.roundedClipPath, Paints.solidFillPaint);

		super.onDraw(canvas);
	}
}
