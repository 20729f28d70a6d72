/*
 * Draws a product card over an image. It clips to a rounded shape filled with the fill colour and
 * draws the image. Then, in the bottom padding area, it draws a platform pill with an optional
 * second pill, a title, a price line and a right-aligned sales chip. setData and setFillColor only
 * store values and invalidate, so all layout is redone in onDraw. The TextPaint, font metrics and
 * clip Path are static and shared by every instance, so each draw sets size, alignment, colour and
 * typeface before use.
 */
package com.selrara.fanli;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.ImageView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class PriceBadgeView extends ImageView {

	private static TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private static Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	/**
	 * Shared static clip, rebuilt from the current view's size on every draw.
	 */
	protected static Path roundedClipPath;
	private String titleText;
	private int salesCount;
	private int price;
	private int platform;
	private String salesText;
	private int backgroundColor;
	private int extraBadge;
	private RectF rect = new RectF();
	private int badgeType;

	public PriceBadgeView(Context context) {
		super(context);
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);
	}

	public final void setFillColor(int color) {
		this.backgroundColor = color;
		invalidate();
	}

	public final void setData(final String title,
			final int salesCount, final int price, final int platform, final int type, final int extraBadge, final String salesText) {
		this.titleText = title;
		this.salesCount = salesCount;
		this.price = price;
		this.platform = platform;
		this.extraBadge = extraBadge;
		this.salesText = salesText;
		this.badgeType = type;
		invalidate();
	}

	@Override
	protected final void onDraw(Canvas canvas) {

		// The shared path is reset and rebuilt from this view's size on each draw, because another
		// instance may have left a different shape in it.
		if (roundedClipPath == null) {
			roundedClipPath = new Path();
		}
		roundedClipPath.reset();

		RectF r1 = new RectF(0, 0, getWidth(), getHeight());
		// The corner radius is width/20 in density units, clamped to 4..15, then scaled back to
		// pixels.
		int cr = Math.min(15, Math.max(4, (int)(getWidth() / AppSettings.density / 20)));
		roundedClipPath.addRoundRect(r1, cr * AppSettings.density, cr * AppSettings.density, Path.Direction.CW);
		canvas.clipPath(roundedClipPath);
		canvas.drawColor(this.backgroundColor);

		super.onDraw(canvas);

		int padding = (int)(12 * AppSettings.density);
		// clip
		canvas.clipRect(padding, 0, getWidth() - padding,
				getHeight());

		// draw platform

		final Context ctx = getContext();
		// badgeType 3, 10 and 11 choose their own label before platform is consulted. Otherwise
		// platform 1 and 2 map to their strings, and any other value gets the last one.
		final String p = ctx.getString(this.badgeType == 3 ? 
				R.string.qijian : this.badgeType == 10 ? R.string.tianmao : this.badgeType == 11 ? R.string.jdzy : this.platform == 1 ? R.string.taobao : (this.platform == 2 ? R.string.jingdong : R.string.pinduoduo));

		textPaint.setTextSize(10 * AppSettings.density);
		textPaint.getFontMetrics(fontMetrics);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.WHITE);

		padding = (int)(12 * AppSettings.density);
		int paddingX = (int)(7 * AppSettings.density);
		final float b0 = textPaint.measureText(p);
		
		int x = (int) (padding + paddingX + b0 / 2);
		// The pills' vertical centre line sits 4dp above the top of the bottom padding.
		int y = getHeight() - getPaddingBottom() - (int)(4 * AppSettings.density);

		final int h = (int) (fontMetrics.descent - fontMetrics.ascent);
		// The pill height is the text height plus 6dp, split evenly above and below y.
		final int h2 = h + (int)(6 * AppSettings.density);

		final int r = (int) (5 * AppSettings.density);

		Paints.solidFillPaint.setColor(this.badgeType == 3 || badgeType == 10 || badgeType == 11 ? 0xFFFF0000 : 0xFF34ABFD);

		rect.set(padding, y - h2 / 2, padding + b0 + paddingX * 2,
				y + h2 / 2);
		canvas.drawRoundRect(rect, r, r, Paints.solidFillPaint);

		// Adding (-descent - ascent)/2 to y centres the glyphs on y, since ascent is negative.
		canvas.drawText(p, x, y
				+ (-fontMetrics.descent - fontMetrics.ascent) / 2, textPaint);

		// The next pill starts 3dp after the platform pill's right edge.
		x = (int) (padding + b0 + paddingX * 2 + 3 * AppSettings.density);

		if (this.extraBadge == 1 || this.extraBadge == 2) {
			final String t = this.extraBadge == 1 ? ctx.getString(R.string.fr_2hand) : getContext().getString(R.string.fr_kdmj);

			final float b1 = textPaint.measureText(t);

			Paints.solidFillPaint.setColor(0xFFFD8C11);

			rect.set(x, y - h2 / 2, x + b1 + paddingX * 2,
					y + h2 / 2);
			canvas.drawRoundRect(rect, r, r, Paints.solidFillPaint);

			canvas.drawText(t, (int) (x + paddingX + b1 / 2), y +
					(-fontMetrics.descent - fontMetrics.ascent) / 2, textPaint);
		}

		// draw title
		textPaint.setTextSize(15 * AppSettings.density);
		// The return value is the 15dp font's line spacing; h5 is reused below to place the price
		// line under the title.
		final float h5 = textPaint.getFontMetrics(fontMetrics);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setColor(Paints.colorFg);

		// The baseline is 12dp into the bottom padding plus the ascent height, so the tops of the
		// title glyphs start there.
		float fy = getHeight() - getPaddingBottom() + (int)(12 * AppSettings.density) - fontMetrics.ascent;
		canvas.drawText(this.titleText, padding, fy, textPaint);

		// draw price
		textPaint.setColor(0xFFFF0000);
		textPaint.setTextSize(10 * AppSettings.density);
		textPaint.getFontMetrics(fontMetrics);

		fy = getHeight() - getPaddingBottom() + (int)(12 * AppSettings.density) + h5 + 5 * AppSettings.density - fontMetrics.ascent;

		final float m = textPaint.measureText("¥");
		canvas.drawText("¥", padding, fy, textPaint);

		// salesCount is formatted and split at '.'. pv[0] is drawn bold at 19dp after the '¥', and
		// pv[1], when present, at 10dp on the same baseline.
		final String[] pv = CommonUtils.splitChar(CommonUtils.formatVersion(this.salesCount), '.');

		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextSize(19 * AppSettings.density);

		final float h6 = textPaint.getFontMetrics(fontMetrics);

		fy = getHeight() - getPaddingBottom() + (int)(12 * AppSettings.density) + h5 + 2 * AppSettings.density - fontMetrics.ascent;
		canvas.drawText(pv[0], padding + m, fy, textPaint);
		float fx = textPaint.measureText(pv[0]) + m;
		// The typeface is reset because the paint is static, and the bold face would otherwise
		// carry into later text and other instances.
		textPaint.setTypeface(Typeface.DEFAULT);
		if (pv.length > 1) {
			textPaint.setTextSize(10 * AppSettings.density);
			// fontMetrics still holds the 19dp values here, so this baseline equals the one used
			// for pv[0].
			fy = getHeight() - getPaddingBottom() + (int)(12 * AppSettings.density) + h5 + 2 * AppSettings.density - fontMetrics.ascent;
			canvas.drawText("." + pv[1], padding + fx, fy, textPaint);	
			fx += textPaint.measureText("." + pv[1]);
		}
		textPaint.setTextSize(9 * AppSettings.density);
		textPaint.getFontMetrics(fontMetrics);
		textPaint.setColor(0xff888888);
		// The grey price label follows the whole amount, 3dp further right, on the same baseline.
		canvas.drawText(getContext().getString(R.string.fq_price) + CommonUtils.formatVersion(this.price), fx + padding + 3 * AppSettings.density, fy, textPaint);

		textPaint.setTextSize(8 * AppSettings.density);
		final float h7 = textPaint.getFontMetrics(fontMetrics);
		final float b2 = textPaint.measureText(this.salesText);

		// Right alignment makes the sales text end 2dp inside the chip's right edge; the next
		// onDraw sets CENTER again.
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setColor(0xFF1AA0E5);

		// The chip top sits below the title spacing h5, plus 5dp, plus the 19dp line spacing h6.
		fy = h5 + (getHeight() - getPaddingBottom() + (int)(12 * AppSettings.density)) + 5 * AppSettings.density + h6;

		Paints.solidFillPaint.setColor(0x151AA0E5);

		rect.set(getWidth() - padding - 2 * AppSettings.density * 2 - b2, fy, getWidth() - padding, h7 + fy + AppSettings.density * 3);
		canvas.drawRoundRect(rect, r, r, Paints.solidFillPaint);

		canvas.drawText(this.salesText, getWidth() - padding - 2 * AppSettings.density, fy - fontMetrics.top, textPaint);
	}
}
