/*
 * Inline span that draws a small filled dot, reserves width for it, and keeps two flags plus an
 * optional value in a packed stream. draw and getSize derive the same scale factor, so the
 * reserved width matches the painted dot. The factor comes from the span's own font metrics if it
 * has them, otherwise from the shared LineBitmapCache metrics and zoom. read and write use one bit
 * layout.
 */
package com.selrara.fiinote.text;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public final class DotMarker extends BaseReplacementSpan implements TextHost, SpanProvider, SerializableStyle{
	
	/**
	 * Shared paint whose color draw overwrites with the incoming paint's color, so an
	 * unhighlighted dot matches the text.
	 */
	private static Paint blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static{
		blackPaint.setStyle(Paint.Style.FILL);
		blackPaint.setColor(0xff000000);
	}
	private static Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static{
		redPaint.setStyle(Paint.Style.FILL);
		redPaint.setColor(0xffff0000);
	}
	
	private transient boolean highlighted;
    protected final transient int dotSize;

    /**
     * Stored only when non-zero; zero leaves flag bit 0x20 clear and adds nothing to the stream.
     */
    protected int extraValue;
    protected boolean flagOne, flagTwo;

	protected final Paint.FontMetricsInt fontMetrics;
	
	private DotMarker(int extraValue, boolean flagOne, boolean flagTwo, Paint.FontMetricsInt fontMetrics, int dotSize){
		this.extraValue = extraValue;
		this.flagOne = flagOne;
		this.flagTwo = flagTwo;
		this.fontMetrics = fontMetrics;
		this.dotSize = dotSize;
	}
	
	public DotMarker(int dotSize, Paint.FontMetricsInt fontMetrics){
        this.dotSize = dotSize;
		this.fontMetrics = fontMetrics;
	}
	
	/**
	 * Dot box edge in pixels, rounded to nearest: density 2 gives 24, density 1.5 gives 18.
	 */
	private static int getDotSize(){
		return (int)(AppSettings.density * (12) + .5f);
	}

		
    @Override
    public final void draw(Canvas canvas, CharSequence text,
            int start, int end, float x, 
            int top, int y, int bottom, Paint paint) {
		// Skips drawing when the clip is no wider than AppSettings.scaleFactor; tempRect is shared
		// static scratch space reused by each span's draw.
		if(canvas.getClipBounds(TextSpanSerializer.tempRect) && TextSpanSerializer.tempRect.width() <= AppSettings.scaleFactor)
			return;

        Paint.FontMetricsInt fm=fontMetrics==null?LineBitmapCache.getInstance().fontMetrics:fontMetrics;
        // factor stays 1 when no metrics exist anywhere. With its own metrics it follows the
        // font's top; otherwise it is the zoom percent over 100, so 150 gives 1.5.
        float factor = 1f;
    	int s = getDotSize();
        if(fm != null){
        	if(fontMetrics != null)
        		factor = (fm.top / -23.24f / AppSettings.density);
        	else
                factor = LineBitmapCache.getInstance().zoomPercent / 100f;
        }
		Paint p = blackPaint;
		p.setColor(paint.getColor());
		// s / 2 is integer division before scaling. Example: density 2 and factor 1.5 put the
		// center 18 px right of x and 18 px above baseline y, with radius 2.2 * 2 * 1.5 = 6.6.
		canvas.drawCircle(x + s / 2 * factor, y - s / 2 * factor, 2.2f * AppSettings.density * factor, this.highlighted ? redPaint : p);
    }

    @Override
    public final int getSize(Paint paint, CharSequence text,
            int start, int end, Paint.FontMetricsInt fm) {
        Paint.FontMetricsInt i=fontMetrics==null?LineBitmapCache.getInstance().fontMetrics:fontMetrics;
        if(i != null){
        	float factor;
        	if(fontMetrics != null)
            	factor = (i.top / -23.24f / AppSettings.density);
            else
                factor = LineBitmapCache.getInstance().zoomPercent / 100f;
        	// Reports the chosen metrics' top and bottom as the span's extent, which sets the
        	// line's height.
        	if(fm!=null){
        		fm.ascent = fm.top = i.top;
        		fm.descent = fm.bottom = i.bottom;
        	}
           // Scaled dot plus a gap of sizeSteps[0] percent of the line height; e.g. 24 * 1.5 = 36
           // plus 10% of a 60 px line gives 42.
           return (int)(getDotSize() * factor + (i.bottom-i.top)*AppSettings.sizeSteps[0]/100f);
        }else
        	return getDotSize();
    }
    
    @Override
	public final void setFocused(boolean highlighted) {}

    @Override
    public final void setPressed(boolean highlighted) {} 

	@Override
	public final void setSelecting(boolean highlighted) {
        this.flagTwo = highlighted;
	}

	@Override
	public final boolean isSelecting() {
		return this.flagOne;
	}

	@Override
	public final boolean isReady() {
		return false;
	}

	@Override
	public final boolean isEditable() {
		return this.flagTwo;
	}

    @Override
    public final void setIndex(int index) { }

	@Override
	public final boolean isScrolling() {
		return false;
	}

	@Override
	public final void invalidateLayout() {}

	@Override
	public final int getCode() {
		return 113;
	}

    @Override
    public final SerializableStyle getSpan() {
        // New span built from size and metrics only; the flags and extra value that copy keeps are
        // dropped.
        return new DotMarker(dotSize, fontMetrics);
    }
    
	@Override
	public final int getTypeId() {
		return 33;
	}

	@Override
	public final SerializableStyle copy() {
		return new DotMarker(extraValue, flagOne, flagTwo, fontMetrics, dotSize);
	}

	@Override
	public final int read(String path, String book, int file, boolean loadPreviewData, PackedReader buffer, LoadRequest request, int[] unlinkedOffsets) throws IOException {
        // Bit 0x1 sets flagOne, 0x2 sets flagTwo, and 0x20 means a value follows. The return
        // counts units consumed: 1 for the flag char, plus 3 when the value is present.
        int c = buffer.readOffsetChar();
        this.flagOne = (c&0x1) == 0x1;
        this.flagTwo = (c&0x2) == 0x2;
        int ln = 1;
        if((c&0x20) == 0x20) {
            ln += 3;
            extraValue = CommonUtils.readColor(buffer);
        }
		return ln;
	}

	@Override
	public final void setVisible(boolean visible) {
        this.flagOne = visible;
	}

	@Override
	public final void setOffset(int offset) {
		extraValue = offset;
	}

	@Override
	public final void write(PackedWriter buffer) throws IOException {
        // Mirrors read; with extraValue 0 only the single flag short is written.
        int c = 0;
        if(flagOne)
            c |= 0x1;
        if(flagTwo)
            c |= 0x2;
        if(extraValue != 0)
            c |= 0x20;
        buffer.writeShort(c);
        if(extraValue != 0)
            CommonUtils.writeInt24(buffer, extraValue);
	}

	@Override
	public final void applyMatrix(Matrix m) {
		// Ignores the matrix and clears the extra value and both flags.
		extraValue = 0;
        flagOne = flagTwo = false;
	}
}
