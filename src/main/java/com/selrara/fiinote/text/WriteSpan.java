/*
 * Replacement span that lays out and draws one handwritten glyph inside text, backed by a
 * CharStyle whose InkStroke run holds packed point data. read and write turn that data into a
 * stream of short values with a flag word and offset-biased coordinates, and the two must stay in
 * step field by field. Measuring and drawing go through LineBitmapCache. With tempFm set they use
 * those metrics and the static helpers; otherwise they use the shared cache instance and its
 * metrics.
 */
package com.selrara.fiinote.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.editor.core.write.InkStroke;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;
import java.util.Arrays;

public class WriteSpan extends BaseReplacementSpan implements TextHost, ZoomTarget, SerializableStyle {

    public final CharStyle style;
    public transient WriteSpan next;
    /**
     * Metrics fixed at construction; when null, getSize and draw use the shared LineBitmapCache
     * instead.
     */
    private final FontMetricsInt tempFm;

    public WriteSpan(int cacheStatus, FontMetricsInt fm) {
        style = new CharStyle(cacheStatus);
        tempFm = fm;
    }

    public WriteSpan(CharStyle style) {
        this.style = style;
        tempFm = null;
    }

    public WriteSpan(CharStyle style, FontMetricsInt fm) {
        this.style = style;
        tempFm = fm;
    }

    @Override
    public final int getTypeId() {
        return 33;
    }

    @Override
    public final int read(String alias, String fileId, int fver, boolean hgroup, PackedReader in, LoadRequest dialog, int[] strokesCounts) throws IOException {
        style.textColor = CommonUtils.readColor(in);
        // Scale is stored as a percentage, so a stored 125 reads as 1.25.
        float scale = in.readOffsetChar() / 100f;

        // Flag word: bit 1 visible, 2 selecting, 4 dark, 8 italic, 32 fill color follows, 64 light
        // pen, 128 pressure, 1024 highlighted, and bits 11 to 13 the offset level. For example,
        // 0x0809 gives visible, italic and offset level 1.
        int info = in.readOffsetChar();
        style.visible = (info & 1) == 1;
        style.selecting = (info & 2) == 2;
        style.dark = (info & 4) == 4;
        style.italic = (info & 8) == 8;
        boolean lightPen = (info & 64) == 64;
        boolean usePressure = (info & 128) == 128;
        style.highlighted = (info & 1024) == 1024;
        style.offsetLevel = info >> 11 & 7;

        // len tallies the fields consumed and becomes the return value: 5 for the fixed header and
        // 3 more when a fill color is present, then 5 metric fields and pLen point entries.
        int len = 5;
        if ((info & 32) == 32) {
            style.color = CommonUtils.readColor(in);
            len = 8;
        }

        int refSize = in.readOffsetChar();
        // Height and bottom are stored with a bias of 15000 so negative values fit, so a stored
        // 14990 reads as -10.
        int heightUnits = in.readOffsetChar() - 15000;
        int bottomUnits = in.readOffsetChar() - 15000;
        int widthUnits = in.readOffsetChar();
        // For example, fver 100, scale 1.0, density 2 and refSize 100 give 100/100*1*26.28*2/100 =
        // 0.5256.
        float widthPixels = fver / 100f * scale * 26.28f * AppSettings.density / refSize;

        int pLen = in.readOffsetChar();
        len += pLen + 5;
        short[] points = new short[pLen];
        int nStroke = 0;
        // strokesCounts is a caller-owned scratch buffer that is zeroed on each call. If it proves
        // too short, a larger local copy is used and the caller's array is not grown.
        Arrays.fill(strokesCounts, 0);
        int[] strokes = strokesCounts;
        for (int i = 0; i < pLen; i++) {
            int i1 = in.readOffsetChar();
            // Values above 32767 are markers: 32768 starts a stroke, 32769 a pen change and 32770
            // one extra value. Any other marker throws.
            if (i1 > 32767) {
                points[i] = (short) i1;
                if (i1 == 32768) {
                    nStroke++;
                } else if (i1 == 32769) {
                    if (i + 1 >= pLen)
                        throw new IOException();
                    int penType = in.readOffsetChar();
                    points[i + 1] = (short) penType;
                    // When bit 8 of the pen type is set, three more values follow and are stored
                    // right after the pen type. The bound check covers all four slots.
                    if (8 == (penType & 8)) {
                        if (i + 4 >= pLen)
                            throw new IOException();
                        i += 3;
                        points[i - 1] = (short) in.readOffsetChar();
                        points[i] = (short) in.readOffsetChar();
                        points[i + 1] = (short) in.readOffsetChar();
                    } else
                        i++;
                } else if (i1 == 32770) {
                    if (i + 1 >= pLen)
                        throw new IOException();
                    points[++i] = (short) in.readOffsetChar();
                } else
                    throw new IOException();
            } else {
                // A coordinate triple needs two more slots and must follow at least one stroke
                // marker; otherwise the data is rejected with an IOException.
                if (i + 2 >= pLen || nStroke <= 0)
                    throw new IOException();
                i += 2;
                if (strokes.length <= nStroke) {
                    int[] temp = new int[nStroke + 10];
                    System.arraycopy(strokes, 0, temp, 0, strokes.length);
                    strokes = temp;
                }
                strokes[nStroke - 1]++;
                points[i - 2] = (short) i1;
                points[i - 1] = (short) (in.readOffsetChar() - 15000);
                points[i] = (short) in.readOffsetChar();
            }
        }

        int[] retStrokes = new int[nStroke];
        // Strokes whose counts lie beyond the buffer, such as stroke markers after the last point,
        // stay at zero in the exact-size result.
        System.arraycopy(strokes, 0, retStrokes, 0, Math.min(nStroke, strokes.length));
        style.run = new InkStroke(null, points, points.length, retStrokes, retStrokes.length, usePressure, refSize, widthPixels, scale, lightPen, widthUnits, heightUnits, bottomUnits);
        return len;
    }

    @Override
    public final void transformByScale(float factor, Matrix matrix) {
        style.applyMatrix(factor, matrix);
    }

    @Override
    public final void setOffset(int bgColor) {
        style.setColor(bgColor);
    }

    @Override
    public final void applyMatrix(Matrix matrix) {
        style.textColor = Color.BLACK;
        style.setColor(Color.TRANSPARENT);
        style.selecting = false;
        style.visible = false;
        style.setItalic(false);
        style.applyMatrix(1, matrix);
    }

    @Override
    public final int getState() {
        // Truncates, so scale 0.996 reports 99, while write stores 100.
        return (int) (style.run.scale * 100f);
    }

    @Override
    public final void write(PackedWriter out) throws IOException {
        CommonUtils.writeInt24(out, style.textColor);
        // Rounded to the nearest percent: 0.996 becomes 99.6 + 0.5 = 100.1 and is written as 100.
        out.writeShort((int) (style.run.scale * 100f + 0.5f));

        int t = 0;
        if (style.visible)
            t |= 1;
        if (style.selecting)
            t |= 2;
        if (style.dark)
            t |= 4;
        if (style.italic)
            t |= 8;
        // Bit 32 is set exactly when a fill color is written below, which is how read knows to
        // expect it.
        if (style.color != 0)
            t |= 32;
        if (style.run.segmented)
            t |= 64;
        if (style.run.usePressure)
            t |= 128;
        if (style.highlighted)
            t |= 1024;
        t |= style.offsetLevel << 11;
        out.writeShort(t);

        if (style.color != 0)
            CommonUtils.writeInt24(out, style.color);
        out.writeShort(style.run.refSize);
        out.writeShort(style.run.heightUnits + 15000);
        out.writeShort(style.run.depthUnits + 15000);
        out.writeShort(style.run.widthUnits);
        out.writeShort(style.run.pointCount);
        for (int i = 0; i < style.run.pointCount; i++) {
            // Points are held as shorts, so masking restores the unsigned value; 32768 is held as
            // -32768.
            int i1 = style.run.points[i] & 65535;
            if (i1 > 32767) {
                out.writeShort(i1);
                if (i1 == 32768) {
                } else if (i1 == 32769) {
                    i1 = style.run.points[++i];
                    out.writeShort(i1);
                    if (8 == (i1 & 8)) {
                        i += 2;
                        out.writeShort(style.run.points[i - 1]);
                        out.writeShort(style.run.points[i]);
                        out.writeShort(style.run.points[i + 1]);
                    }
                } else if (i1 == 32770) {
                    out.writeShort(style.run.points[++i]);
                } else
                    throw new IOException();
            } else {
                i += 2;
                out.writeShort(style.run.points[i - 2]);
                out.writeShort(style.run.points[i - 1] + 15000);
                out.writeShort(style.run.points[i]);
            }
        }
    }

    @Override
    public final boolean isReady() {
        return (style.italic);
    }

    @Override
    public final void setPressed(boolean p) {
        style.setItalic(p);
    }

    @Override
    public final boolean isEditable() {
        return (style.selecting);
    }

    @Override
    public final void setSelecting(boolean selecting) {
        style.selecting = selecting;
    }

    @Override
    public final boolean isSelecting() {
        return (style.visible);
    }

    @Override
    public final void setVisible(boolean visible) {
        style.visible = visible;
    }

    @Override
    public final void setFocused(boolean r) {

    }

    @Override
    public final int getCode() {
        return 120;
    }

    @Override
    public final SerializableStyle copy() {
        // A style with id -1 is deep-copied; any other id is resolved through the shared cache's
        // placeNode. The metrics are carried over in both cases.
        return new WriteSpan((style.id == -1) ? style.copy() : LineBitmapCache.getInstance().placeNode(style), tempFm);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Skip drawing when the clip region is no wider than the scale threshold
        if (canvas.getClipBounds(TextSpanSerializer.tempRect) && TextSpanSerializer.tempRect.width() <= AppSettings.scaleFactor)
            return;
        // Any paint color other than black turns on the zoom drawing mode passed to the cache.
        boolean drawZoom = paint.getColor() != Color.BLACK;
        if (tempFm == null)
            LineBitmapCache.getInstance().drawNode(canvas, (int) x, y, top, bottom, style, drawZoom);
        else
            LineBitmapCache.drawSpan(canvas, (int) x, y, top, bottom, style, tempFm, drawZoom);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fm) {
        int ret;
        FontMetricsInt fmi = (tempFm != null) ? tempFm : LineBitmapCache.getInstance().fontMetrics;
        if (fmi != null) {
            // With tempFm, the zoom comes from its top, so top -93 at density 2 gives about 2.0.
            // Otherwise it comes from the cache's zoom percent, where 150 gives 1.5.
            float zoom = (tempFm != null) ? fmi.top / -23.24f / AppSettings.density : LineBitmapCache.getInstance().zoomPercent / 100f;
            if (fm != null)
                fm.ascent = fm.top = (int) (fmi.top * style.run.scale);
            if (fm != null)
                fm.descent = fm.bottom = (int) (fmi.bottom * style.run.scale);
            // Rescales the run to the zoom before measuring, so this call changes run state as
            // well as returning a width.
            style.run.rescale(zoom);
            ret = LineBitmapCache.measureWidth(style, fmi.top, fmi.bottom);
        } else
            ret = style.run.getPixelWidth();
        return ret;
    }

    @Override
    public final boolean isScrolling() {
        return false;
    }

    @Override
    public final void invalidateLayout() {
        style.highlighted = true;
    }

    @Override
    public final void setIndex(int index) {
        style.textColor = index;
    }
}
