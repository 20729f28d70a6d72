/*
 * Fill tool that ignores preferences and marks each point with either a round dot or a short
 * horizontal dash in fixed colours, chosen by the parity of scheme.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.config.AppSettings;

public final class DotPen extends FillTool {
	
	private Paint paint;
	
	protected DotPen() {
		super(15);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}
	
	@Override
	public final float getSize(Element element) {
		return 31 * AppSettings.density + 1;
	}
	
	@Override
	protected final float getStrokeWidth2(Element element) {
		// 20 dp plus 12 dp, i.e. 32 dp; at density 2 that is 64 px.
		return 40 * AppSettings.density / 2 + 12 * AppSettings.density;
	}
	
	@Override
	public final void applyConfig(int scheme, Context context, BrushPrefs prefs) {
		// Ignores scheme, context and prefs and does not call the parent's applyConfig, so every
		// configuration is identical.
		color = -1;
		alpha = 100;
		width = 0;
		cachedKey = -1;
	}

	@Override
	protected final void drawPoint(Canvas canvas, int scheme, float x, float y) {
		// Even schemes draw a 12 dp round dot; odd ones draw a dash 8 dp thick and 20 dp long,
		// centred on (x, y): at density 2 and x 40 it runs from 20 to 60.
		if (scheme % 2 == 0) {
			paint.setStrokeWidth(12 * AppSettings.density);
			paint.setColor(-8864794);
			canvas.drawPoint(x, y, paint);
		} else {
			paint.setStrokeWidth(8 * AppSettings.density);
			paint.setColor(-4464937);
			canvas.drawLine(x - 20 * AppSettings.density / 2, y, x + 20 * AppSettings.density / 2, y, paint);
		}
	}
}
