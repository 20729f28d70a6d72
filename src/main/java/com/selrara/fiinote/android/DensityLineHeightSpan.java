/*
 * Sets line metrics in proportion to text size and screen density. Only the density-aware overload
 * changes the metrics; the other leaves fm untouched.
 */
package com.selrara.fiinote.android;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.LineHeightSpan;

import com.selrara.fiinote.config.AppSettings;

final class DensityLineHeightSpan implements LineHeightSpan.WithDensity
{
	@Override
	public final void chooseHeight(CharSequence text, int start, int end,int spanstartv, int lineHeight,Paint.FontMetricsInt fm) 
	{}
	@Override
	public final void chooseHeight(CharSequence text, int start, int end, int spanstartv,int lineHeight, Paint.FontMetricsInt fm,TextPaint paint) 
	{
		// For example, at density 1 and text size 22, scale is 1. Then ascent = (int)(-22.74) =
		// -22, because the cast truncates toward zero, and top = -29.
		float scale = paint.getTextSize() / (22f * AppSettings.density);
		fm.ascent = (int) (scale * (-23.24f * AppSettings.density) + 0.5f);
		fm.top = -(int) (scale * (29.2f * AppSettings.density) + 0.5f);
		// Descent and bottom both take the gap between ascent and top, which is 7 in the example
		// above.
		fm.descent=fm.bottom=fm.ascent - fm.top;
	}
}
