/*
 * Draws the label of a numbered or lettered list item as a replacement span, and serializes its
 * number, list type, scale and style bits. getLabel turns listType and number into text. getSize
 * measures that text at a computed size and fills the line metrics, and draw paints it at the same
 * size so the drawn label fits the reserved width. Metrics come from the constructor when given,
 * otherwise from the shared LineBitmapCache, and both methods derive zoom from whichever source
 * applies. The TextHost and ZoomTarget callbacks keep their state in the style fields.
 */
package com.selrara.fiinote.text;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public class ListNumberSpan extends BaseReplacementSpan implements TextHost, SpanProvider, ZoomTarget, SerializableStyle {

    /**
     * Size factor applied on top of zoom; 1 is the base size, and it is changed by read and
     * transformByScale.
     */
    private float scale = 1;
    protected final transient int variant;
    protected final FontMetricsInt metrics;
    /**
     * Offset stored by setOffset; it is written as a 24-bit value only when nonzero.
     */
    protected int extra;
    protected boolean bold, underlined;

    /**
     * Eleven entries indexed 0 to 10; getLabel uses index 10 as the tens marker for numbers 11 to
     * 99.
     */
    public static final char[] chineseDigits = { '\u3007', '\u4e00', '\u4e8c', '\u4e09',
            '\u56db', '\u4e94', '\u516d', '\u4e03', '\u516b', '\u4e5d', '\u5341' };

    public static final char[] formalChineseDigits = { '\u96f6', '\u58f9', '\u8cb3', '\u53c1',
            '\u8086', '\u4f0d', '\u9678', '\u67d2', '\u634c', '\u7396', '\u62fe' };

    /**
     * Index 0 is "x" so that exact tens come out right: 20 gives table[10] + table[0], "xx".
     */
    public static final String[] romanLower = { "x", "i", "ii", "iii", "iv", "v", "vi", "vii", "viii", "ix", "x" };

    public static final String[] romanUpper = { "X", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X" };

    public int number;
    public int listType;
    public boolean italic;

    public ListNumberSpan(int listType, int n, boolean italic, int variant, FontMetricsInt fm) {
        this.listType = listType;
        this.number = n;
        this.italic = italic;
        this.variant = variant;
        this.metrics = fm;
    }

    private ListNumberSpan(int listType, int n, boolean italic, int extra, boolean bold,
            boolean underlined, FontMetricsInt fm, int variant) {
        this.listType = listType;
        this.number = n;
        this.italic = italic;
        this.extra = extra;
        this.bold = bold;
        this.underlined = underlined;
        this.metrics = fm;
        this.variant = variant;
    }

    protected ListNumberSpan(int variant,FontMetricsInt fm) {
        this.variant = variant;
        this.metrics = fm;
    }

    /**
     * The returned index equals the digit value for 0 to 9 and is 10 for the tens marker; it is -1
     * when c is not in the table.
     */
    public static int indexOfChineseDigit(char c) {
        for (int i = 0; i < chineseDigits.length; i++) {
            if (chineseDigits[i] == c)
                return i;
        }

        return -1;
    }

    /**
     * Same lookup over the formal table, returning -1 on a miss.
     */
    public static int indexOfFormalDigit(char c) {
        for (int i = 0; i < formalChineseDigits.length; i++) {
            if (formalChineseDigits[i] == c)
                return i;
        }

        return -1;
    }

    @Override
    public final int getTypeId() {
        return 33;
    }

    @Override
    public final int read(String workingDir, String image, int version, boolean fiipack,
            PackedReader reader, LoadRequest taskId, int[] extra) throws IOException {
        // Returns how many units it consumed: one per readOffsetChar and three for a color. For
        // example, flag 0x20 with a plain number gives 3 + 3 + 1 = 7.
        scale = reader.readOffsetChar() / 100f;
        listType = reader.readOffsetChar();
        int bit = reader.readOffsetChar();

        // Bits 0x01, 0x02 and 0x10 map to bold, underlined and italic, the same bits write sets.
        bold = (bit & 0x01) == 0x01;
        underlined = (bit & 0x02) == 0x02;
        italic = (bit & 0x10) == 0x10;

        int n;
        if ((bit & 0x20) == 0x20) {
            this.extra = CommonUtils.readColor(reader);
            n = 6;
        } else {
            n = 3;
        }

        // read starting number
        if ((bit & 0x0200) == 0x0200) {
            // Bit 0x0200 means a length-prefixed name follows instead of a number; the name is
            // skipped and numbering restarts at 1. write never sets this bit.
            int nameLength = reader.readOffsetChar();
            if (nameLength > 0) {
                reader.skip(nameLength);
            }
            number = 1;
            n += 1 + nameLength;
        } else {
            number = reader.readOffsetChar();
            n += 1;
        }

        return n;
    }

    @Override
    public final void transformByScale(float scale, Matrix m) {
        // Only the factor is kept; the matrix is ignored.
        this.scale = scale;
    }

    @Override
    public final void setOffset(int offsetX) {
        this.extra = offsetX;
    }

    @Override
    public final void applyMatrix(Matrix m) {
        // Resets offset, scale and every style flag to their defaults; the matrix argument is not
        // used.
        this.extra = 0;
        scale = 1;
        bold = underlined = italic = false;
    }

    @Override
    public final void setSelecting(boolean isSelecting) {
        // Selection state is kept in underlined and read back by isEditable. Likewise, setVisible
        // drives bold and isSelecting, and setFocused drives italic and isScrolling.
        this.underlined = isSelecting;
    }

    @Override
    public final void write(PackedWriter w) throws IOException {
        // Percent rounded to the nearest value, so 1.25 writes 125; read divides by 100 again.
        w.writeShort((int) ((scale * 100) + 0.5f));
        w.writeShort(listType);

        int bit = 0;

        if (bold)
            bit |= 0x01;
        if (underlined)
            bit |= 0x02;
        if (italic)
            bit |= 0x10;

        // The offset is written only when nonzero and is flagged with 0x20, so read knows to take
        // three more units.
        if (extra != 0) bit |= 0x20;

        w.writeShort(bit);
        if(extra != 0) CommonUtils.writeInt24(w, extra);

        w.writeShort(number);
    }

    @Override
    public final void setVisible(boolean isVisible) {
        this.bold = isVisible;
    }

    @Override
    public final SerializableStyle copy() {
        // Carries every field except scale, which starts at its default of 1 in the copy.
        return new ListNumberSpan(listType, number, italic, extra, bold,
                underlined,metrics,variant);
    }

    @Override
    public final void setIndex(int index) {
    }

    @Override
    public final int getCode() {
        return 112;
    }

    @Override
    public final void setPressed(boolean state) {
    }

    @Override
    public final SerializableStyle getSpan() {
        // Builds the next item: number plus one with the same list type, italic, variant and
        // metrics, but default bold, underline, offset and scale.
        return new ListNumberSpan(listType, number + 1, italic,variant,metrics);
    }

    @Override
    public final void setFocused(boolean state) {
        this.italic = state;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
            float x, int top, int y, int bottom, Paint paint) {

        // getClipBounds returns false for an empty clip. The label is drawn in that case or when
        // the clip is wider than AppSettings.scaleFactor; narrower clips skip drawing.
        if(!canvas.getClipBounds(TextSpanSerializer.tempRect) || TextSpanSerializer.tempRect.width() > AppSettings.scaleFactor) {

	        final FontMetricsInt fm = metrics!=null?metrics:LineBitmapCache.getInstance().fontMetrics;

	        // Zoom comes from the given metrics' top when metrics were passed, otherwise from the
	        // cache's zoom percent. It is 1 when no metrics exist at all.
	        final float zoom = fm != null ? (metrics != null ?
	                fm.top / -23.24f / AppSettings.density
	                : LineBitmapCache.getInstance().zoomPercent / 100f)
	                : 1f;

	        // Same formula as getSize, 80% of the scaled base size, so the label fits the width
	        // measured there.
	        paint.setTextSize(zoom * (22 * AppSettings.density) * scale * 0.8f);

	        // The paint is changed in place: fake bold, the optional skew and the grey shadow
	        // remain set after the call.
	        paint.setFakeBoldText(true);
	        if(italic) paint.setTextSkewX(-0.25f);

	        paint.setShadowLayer(2f * AppSettings.density, AppSettings.density, AppSettings.density, 0x40808080);
	        canvas.drawText(getLabel(), x, y, paint);
        }
    }

    /**
     * Types 2 and 3 give letters for 1 to 26, so 3 gives "C." or "c.". Types 4 and 5 use the two
     * digit tables and 6 and 7 Roman numerals. Any other type, or a number out of range, gives the
     * decimal form with a period, so 27 gives "27.".
     */
    public final String getLabel() {
        switch (listType) {
            case 2: {
                return number == 0 || number > 26 ? (number + ".")
                        : (char) ('A' + number - 1) + ".";
            }
            case 3: {
                return number == 0 || number > 26 ? (number + ".")
                        : (char) ('a' + number - 1) + ".";
            }
            case 4:
            case 5: {
                final char[] table = listType == 4 ? chineseDigits
                        : formalChineseDigits;

                if (number <= 10)
                    return table[number] + ".";
                if (number >= 100)
                    return number + ".";

                // For 11 to 99: 15 gives table[10] + table[5], 20 gives table[2] + table[10], and
                // 23 gives table[2] + table[10] + table[3].
                final int d = number / 10;

                return d == 1 ? table[10] + ""
                        + table[number % 10] + "."
                        : (number % 10 == 0 ? table[d]
                                + "" + table[10]
                                + "." : table[d] + ""
                                + table[10] + ""
                                + table[number % 10] + ".");

            }
            case 6:
            case 7: {
                final String[] table = listType == 6 ? romanLower
                        : romanUpper;
                if (number == 0 || number >= 100)
                    return number + ".";
                else if (number <= 10)
                    return table[number] + ".";
                else {
                    // Using number - 1 stops exact tens from gaining an extra marker. 23 gives d =
                    // 2 and "xx" + "iii"; 30 gives d = 2 and "xx" + table[0] = "xxx".
                    int d = (number - 1) / 10;
                    String s = "";
                    for (int i = 0; i < d; i++)
                        s += table[10];

                    return s + "" + table[number % 10] + ".";
                }
            }
        }

        return number + ".";
    }

    @Override
    public final boolean isSelecting() {
        return bold;
    }

    @Override
    public final boolean isEditable() {
        return underlined;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final int getState() {
        // Truncates instead of rounding as write does, so the two can differ by one.
        return (int) (scale * 100);
    }

    @Override
    public final void invalidateLayout() {
    }

    @Override
    public final boolean isScrolling() {
        return italic;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            FontMetricsInt fm) {

        // Sets top and ascent, and bottom and descent, from the source metrics times scale.
        // Returns the label width plus padding equal to the line height times
        // AppSettings.sizeSteps[0] percent.
        final FontMetricsInt st = metrics!=null?metrics:LineBitmapCache.getInstance().fontMetrics;

        if(st != null) {
            final float zoom = metrics!=null ?
                    st.top / -23.24f / AppSettings.density
                    : LineBitmapCache.getInstance().zoomPercent / 100f;

            if(fm != null) {
                fm.ascent = fm.top =  (int) (st.top * scale);
                fm.descent = fm.bottom = (int) (st.bottom * scale);
            }

            paint.setTextSize(zoom * (AppSettings.density * 22) * scale * 0.8f);
            return (int)(paint.measureText(getLabel()) + (st.bottom - st.top) * AppSettings.sizeSteps[0] / 100f);
        } else {
            paint.setTextSize(AppSettings.density * 22 * scale * 0.8f);
            return (int)paint.measureText(getLabel());
        }
	}
}
