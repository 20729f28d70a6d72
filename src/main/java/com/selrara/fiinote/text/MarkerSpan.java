/*
 * Draws an inline marker as a replacement span. When count is positive it shows a "(count)" badge;
 * otherwise it shows an icon chosen by type, or a shaded box with a cycling icon when a link text
 * resolves at the span's start. getSize returns the matching width, so count, type and text decide
 * both layout and drawing. Only type, two flags and an optional value are serialized; count, text,
 * linkText, frame and highlighted live only in memory.
 */
package com.selrara.fiinote.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.text.SpannableStringBuilder;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public class MarkerSpan extends BaseReplacementSpan implements TextHost, SerializableStyle {

    @Override
    public void draw(final Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, final Paint paint) {

	// Drawing is skipped only when a nonempty clip is no wider than AppSettings.scaleFactor.
	if(!canvas.getClipBounds(TextSpanSerializer.tempRect) || TextSpanSerializer.tempRect.width() > AppSettings.scaleFactor) {

		final FontMetricsInt fm = metrics != null ? metrics : LineBitmapCache.getInstance().fontMetrics;

		if(count > 0) {
			final float zoom = fm != null ? (metrics != null ?
					fm.top / -23.24f / AppSettings.density
					: LineBitmapCache.getInstance().zoomPercent / 100f)
					: 1f;

			// 70% of the zoomed base size; getSize uses the same factor when measuring the badge.
			paint.setTextSize(22 * AppSettings.density * zoom  * 0.7f);

			if(highlighted) {
				Paints.solidFillPaint.setColor(0xFF808080);
				canvas.drawRect(x, top, x + paint.measureText("(" + count + ")"),bottom, Paints.solidFillPaint);
			}

			// Overwrites the paint color. Highlighted badges get light grey; otherwise a black
			// paint turns translucent dark grey and any other color translucent light grey.
			paint.setColor(highlighted ? 0xFFC1C1C1
					: (paint.getColor() == 0xFF000000 ? 0xA0333333
					: 0xA0CCCCCC));
			canvas.drawText("(" + count + ")",  x, y, paint);

		} else if(type != 6 || this.text == null){
			final IconCache cache = IconCache.get(null);
			if(cache != null) {
				// while a link is shown, the frame picks one of the three record icons
				Bitmap b = cache.getIcon(resolveLinkText(text,start) ?
						(frame == 0 ? 18 :
								(frame == 1 ? 19 : 20))
						: type);


				if (b != null) {
					final int targetsize = iconSize();
					// Scales the bitmap to iconSize in height, then by zoom. A 62 px tall bitmap
					// at density 2 gives 31 / 62 = 0.5 before zoom.
					float s = targetsize / (float)b.getHeight();

					float gap = 0;
					float scaleF = 1;
					if(fm != null) {
						scaleF = (metrics != null ?
								fm.top / -23.24f / AppSettings.density
								: LineBitmapCache.getInstance().zoomPercent / 100f);
						s *= scaleF;

						// Left inset of one third of the padding that getSize adds, so the icon
						// sits inside the measured width.
						gap = (fm.bottom - fm.top) * AppSettings.sizeSteps[0] / 100f / 3;
					}

					// resolveLinkText keeps the link text after its first success, so later calls
					// return true without looking at spans.
					if(resolveLinkText(text,start)) {
						Paints.solidFillPaint.setColor(highlighted ? 0xFF808080 : 0xC0CEC1C1);
						canvas.drawRect(x, top, x + iconSize() * scaleF + gap, bottom, Paints.solidFillPaint);

						// With frame -1, before nextFrame or after resetFrame, only the shaded box
						// is drawn and the icon is skipped.
						if(frame == -1)  return;
					}

					if(highlighted) {
						Paints.solidFillPaint.setColor(0xFF808080);
						canvas.drawRect(x, top, x + iconSize() * scaleF + gap, bottom, Paints.solidFillPaint);
					}

					scratchMatrix.setScale(s, s);
					// The top edge sits above the baseline by half the icon plus a fixed margin,
					// scaled by zoom.
					scratchMatrix.postTranslate(x + gap, y - (targetsize / 2 + 7.7f * AppSettings.density) * scaleF);

					canvas.drawBitmap(b, scratchMatrix, Paints.blurPaint);
				}
			}
		}
	}
	}

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       FontMetricsInt fm) {

        // Type 6 with text set is one density unit wide, matching draw, which paints nothing for
        // it.
        if(count <=0 && type == 6 && this.text != null){
            return (int) AppSettings.density;
        }

	    FontMetricsInt fontMetrics = metrics != null ? metrics :LineBitmapCache.getInstance().fontMetrics;

	    if(fontMetrics != null) {

	        final float zoom = metrics != null ?
	                                                  fontMetrics.top / -23.24f / AppSettings.density
	                                                  : LineBitmapCache.getInstance().zoomPercent / 100f;

	        // Unlike ListNumberSpan, the metrics are copied here without scaling.
	        if(fm != null) {
		        fm.ascent = fm.top = fontMetrics.top;
		        fm.descent = fm.bottom = fontMetrics.bottom;
	        }

	        if(count > 0) {
		        paint.setTextSize(22 * AppSettings.density * zoom  * 0.7f);
		        // Badge width plus padding of the line height times sizeSteps[0] percent; the icon
		        // case adds the same padding to the zoomed icon size.
		        return (int)(paint.measureText("(" + count + ")") + (fontMetrics.bottom - fontMetrics.top) * AppSettings.sizeSteps[0] / 100f);
	        } else {
		        return (int)(iconSize() * zoom + (fontMetrics.bottom - fontMetrics.top) * AppSettings.sizeSteps[0] / 100f);
	        }
        } else {
	        if(count > 0) {
		        paint.setTextSize(22 * AppSettings.density * 0.7f);
		        return (int)paint.measureText("(" + count + ")");
	        }

            return iconSize();
        }
    }

    /**
     * When true, draw fills a grey box behind the badge or icon.
     */
    public transient boolean highlighted;

    /**
     * Positive values switch the span from icon to badge.
     */
    public transient int count;

    /**
     * For type 6, a non-null value hides the marker.
     */
    public transient String text;

    public int type;

	/**
	 * Set by resolveLinkText once a link is found, and never cleared in this class.
	 */
	public transient String linkText;

    /**
     * Copies the serialized fields plus count and text; highlighted, linkText and frame start
     * fresh.
     */
    public MarkerSpan duplicate() {
        MarkerSpan c = new MarkerSpan(type, value, mark, selecting, metrics, extra);
        c.count = this.count;
        c.text = this.text;

        return c;
    }

    public MarkerSpan(int type, int extra, FontMetricsInt fm) {
        this.type = type;
        this.extra = extra;
        this.metrics = fm;
    }

    protected MarkerSpan(int extra,FontMetricsInt fm) {
        this.extra = extra;
        this.metrics = fm;
    }

    public MarkerSpan(int type, int offset, boolean mark, boolean selecting, FontMetricsInt fm, int extra) {
        this.type = type;
        this.value = offset;
        this.mark = mark;
        this.selecting = selecting;
        this.metrics = fm;
        this.extra = extra;
    }

	/**
	 * -1 means no animation step; nextFrame cycles 0, 1, 2, 0.
	 */
	private transient int frame = -1;
    protected boolean mark;
    protected boolean selecting;
    protected int value;

    protected final transient int extra;
    protected final FontMetricsInt metrics;

	/**
	 * Only type 3 inside a SpannableStringBuilder searches for NoteLinkSpans at start, and it
	 * checks the last one returned. Every other case returns false until linkText is set.
	 */
	private boolean resolveLinkText(CharSequence editable, int start) {
		if(linkText != null) return true;

		if(type == 3 && editable instanceof SpannableStringBuilder) {

			final NoteLinkSpan[] spans = ((SpannableStringBuilder)editable).getSpans(start,start,NoteLinkSpan.class);

			if(spans.length > 0 && spans[spans.length - 1].isPrivateFile()) {
				linkText = (String)spans[spans.length - 1].text;

				return true;
			}
		}

		return false;
	}

    /**
     * 15.4 dp, rounded: density 2 gives (int)(30.8 + 0.5) = 31.
     */
    protected static int iconSize(){
        return (int)(15.4f * AppSettings.density + 0.5f);
    }

    /**
     * One matrix shared by every instance; draw resets it with setScale before each use.
     */
    private static Matrix scratchMatrix = new Matrix();


    @Override
    public final int getTypeId() {
        return 33;
    }

    @Override
    public int read(String workingDir, String image, int version, boolean fiipack,
                    PackedReader reader, LoadRequest taskId, int[] extra) throws IOException {

        // Returns the units consumed: type and flags take two, and flag 0x20 adds three for the
        // value, giving 5.
        this.type = reader.readOffsetChar();

        int bit = reader.readOffsetChar();
        this.mark = (bit & 0x01) == 0x01;
        this.selecting = (bit & 0x02) == 0x02;

        int n;

        if ((bit & 0x20) == 0x20) {
            this.value = CommonUtils.readColor(reader);
            n = 5;
        } else {
            n = 2;
        }

        return n;
    }

    @Override
    public final void setOffset(int offsetX) {
        this.value = offsetX;
    }

    @Override
    public final void applyMatrix(Matrix m) {
        // Clears value and both flags; type and the in-memory fields are kept.
        this.value = 0;
        this.mark = false;
        this.selecting = false;
    }

    @Override
    public void write(PackedWriter w) throws IOException {
        w.writeShort(type);

        int bit = 0;

        if (this.mark)
            bit |= 0x01;
        if (selecting)
            bit |= 0x02;

        // The value is written only when nonzero, and the 0x20 flag tells read to take it.
        if (value != 0) bit |= 0x20;

        w.writeShort(bit);
        if (value != 0) CommonUtils.writeInt24(w, value);
    }

    @Override
    public final void setSelecting(boolean isSelecting) {
        this.selecting = isSelecting;
    }

    @Override
    public SerializableStyle copy() {
        return duplicate();
    }

    @Override
    public final void setIndex(int index) {
    }

    @Override
    public int getCode() {
        return 116;
    }

    @Override
    public final void setVisible(boolean isVisible) {
        this.mark = isVisible;
    }

    @Override
    public final void setPressed(boolean state) {
    }

    @Override
    public final void setFocused(boolean state) {
    }

    @Override
    public final boolean isSelecting() {
        return selecting;
    }

    @Override
    public final boolean isEditable() {
        // isEditable and isSelecting both report the selecting flag.
        return selecting;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final boolean isScrolling() {
        return false;
    }

    public final void nextFrame() {
        // Starting from -1, the first call gives 0.
        frame++;

        if(frame == 3)
            frame = 0;
    }

	public final void resetFrame() {
		frame = -1;
	}

    @Override
    public final void invalidateLayout() {
    }

}
