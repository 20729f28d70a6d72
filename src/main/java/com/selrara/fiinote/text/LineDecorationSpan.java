/*
 * One-pixel-wide replacement span that draws horizontal rules across the canvas at the line's top.
 * A single style number, read and written as one short, chooses how many rules are drawn and with
 * which paints.
 */
package com.selrara.fiinote.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public class LineDecorationSpan extends BaseReplacementSpan implements SerializableStyle {

	private int lineStyle;

	protected LineDecorationSpan(){}
	
    public LineDecorationSpan(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
         // Takes 1 px, so the span barely widens the line; the rules start at x 0 wherever the
         // span sits.
         return 1;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		// Skips drawing when the clip is no wider than AppSettings.scaleFactor.
		if(canvas.getClipBounds(TextSpanSerializer.tempRect) && TextSpanSerializer.tempRect.width() <= AppSettings.scaleFactor)
			return;
		// Styles 1 to 3 draw one line with dashPaints[0..2], style 4 draws two lines with
		// dashPaints[3], and any other value, 0 included, draws three lines with paints 3, 4, 3.
		// Each extra line sits boldWidth * density pixels higher, so boldWidth 1.5 on density 2
		// spaces them 3 px apart.
		if(lineStyle == 1 || lineStyle == 2 || lineStyle == 3){
			canvas.drawLine(0, top, 10000, top, Paints.dashPaints[lineStyle - 1]);
			return;
		}else if(lineStyle == 4){
			canvas.drawLine(0, top, 10000, top, Paints.dashPaints[3]);
			top = (int)(top - AppSettings.getInstance((Context) null).boldWidth * AppSettings.density);
			canvas.drawLine(0, top, 10000, top, Paints.dashPaints[3]);
		}else{
			canvas.drawLine(0, top, 10000, top, Paints.dashPaints[3]);
			top = (int)(top - AppSettings.getInstance((Context) null).boldWidth * AppSettings.density);
			canvas.drawLine(0, top, 10000, top, Paints.dashPaints[4]);
			top = (int)(top - AppSettings.getInstance((Context) null).boldWidth * AppSettings.density);
			canvas.drawLine(0, top, 10000, top, Paints.dashPaints[3]);
		}
    }

	@Override
	public final int getTypeId() {
        return 33;
	}

	@Override
	public final int read(String page, String book, int page2, boolean loadPreviewData, PackedReader buffer, LoadRequest request, int[] unlinkedOffsets) throws IOException {
		lineStyle = buffer.readOffsetChar();
		// Consumes one unit, matching the single short that write stores.
		return 1;
	}

	@Override
	public final void write(PackedWriter o) throws IOException {
        o.writeShort(lineStyle);
	}

	@Override
	public final SerializableStyle copy() {
		return new LineDecorationSpan(lineStyle);
	}

	@Override
	public final int getCode() {
        return 111;
	}
}
