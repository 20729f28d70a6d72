/*
 * Text span that replaces its characters with a row of grey filled bars. getSize reserves
 * segmentWidth pixels, and draw splits that width into segmentCount equal bars separated by 4 dp
 * gaps.
 */
package com.selrara.fiinote.editor.stroke;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

public final class StripeSpan extends ReplacementSpan {

	
	public int segmentCount,segmentWidth;
	public StripeSpan(int len,int wi) {
		this.segmentCount=len;
		this.segmentWidth=wi;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text,
			int start, int end, float x, int top, int y, int bottom, Paint paint) {
				
		Paint.FontMetricsInt fm=paint.getFontMetricsInt();
		// The bar bottom sits 6 dp below bottom minus the font descent. The top adds the negative
		// ascent and a further 12 dp, which places it above.
		int ym=(int) (bottom-fm.descent+6*AppSettings.density),
			ym2=(int) (ym+fm.ascent-12*AppSettings.density);
		Paints.dotPaint.setColor(0xff999999);
		x+=AppSettings.density/2f;
		float interval=4*AppSettings.density;
		// For example, at density 2 with width 100 and count 3, each bar is (100-2-2*8)/3 ≈ 27.3
		// px. The three bars and two 8 px gaps then span 98 px after the 1 px start offset.
		float unit=((segmentWidth-AppSettings.density)-(segmentCount-1)*interval)/segmentCount;
		for (int i=0;i<segmentCount;i++) {
			canvas.drawRect(x,ym2,x+unit,ym,Paints.dotPaint);
			x+=unit+interval;
		}
	}
			
	
	@Override
	public int getSize(Paint paint, CharSequence text,
			int start, int end, Paint.FontMetricsInt fm) {
		return segmentWidth;
	}
	
}
