/*
 * Shows either a zoom percentage or a palm-rejection note for the activity's mode, in skewed text
 * 13 density units from the left with its top at the view's top.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

public class ZoomInfoView extends View {

	private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private Paint.FontMetrics fontMetrics;

	private FiiNote activity;

	public ZoomInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (FiiNote) context;
		setDrawingCacheEnabled(false);
		this.textPaint.setTextAlign(Paint.Align.LEFT);
	 	this.textPaint.setColor(0xFF000000);
		this.textPaint.setTextSkewX(-0.25f);
		this.textPaint.getFontMetrics(fontMetrics);
		// setTextStyle and setTypeface refill these metrics after each paint change.
		this.fontMetrics = new Paint.FontMetrics();
		this.textPaint.getFontMetrics(fontMetrics);
	}

	public final void setTextStyle(int color) {
		// Metrics are read after the fixed 11.4-unit size is set, so the baseline follows it.
		textPaint.setTextSize(11.4f * AppSettings.density);
		this.textPaint.getFontMetrics(fontMetrics);
		this.textPaint.setColor(color);
		invalidate();
	}

	public final void setTypeface(Typeface type) {
		this.textPaint.setTypeface(type);
		this.textPaint.getFontMetrics(fontMetrics);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (activity.mode == 3 || activity.mode == 0 || activity.mode == 4) {
			// In modes 3, 0 and 4, zoom rounds to a percent shown outside 92–101 and above 0. Zoom
			// 0.915 rounds to 92 and shows nothing; 1.02 shows 102% and skips the palm note.
			int zoomLevel = (int)(activity.editor.zoom * 100 + 0.5);
			if ((zoomLevel > 0 && zoomLevel < 92) || zoomLevel > 101) {
				canvas.drawText(zoomLevel + "%", 13 * AppSettings.density, -fontMetrics.ascent, textPaint);
				return;
			}
		}

		// Palm notes appear only in modes 3 and 2, and not when skipPalmCheck and palmRejected are
		// both set.
		if (!AppSettings.skipPalmCheck || !AppSettings.getInstance((Context) null).palmRejected) {
			if (activity.mode == 3 || activity.mode == 2) {
				if (AppSettings.getInstance((Context) null).palmRejected) {
					canvas.drawText(activity.getString(R.string.prompt_palm_rejected), 13 * AppSettings.density, -fontMetrics.ascent, textPaint);
				} else if (AppSettings.lastAttemptTime > 0 && AppSettings.getInstance((Context) null).autoPalm > 0 && System.currentTimeMillis() - AppSettings.lastAttemptTime < AppSettings.getInstance((Context) null).autoPalm * 60 * 1000l) {
					canvas.drawText(activity.getString(R.string.palm_rejected)+"(" + activity.getString(R.string.minutes_).replace("%d", "" + AppSettings.getInstance((Context) null).autoPalm) + ")", 13 * AppSettings.density, -fontMetrics.ascent, textPaint);
				}
			}
		}
	}
}
