/*
 * Custom view that draws one line of text, shrinking the font from 24 through 22 and 21 to 19
 * scaled units until it fits the width less a margin. When AppSettings.fixedDate is set, a date
 * formatted from it is drawn instead of the text given to setText. It records the drawn text width
 * and highlights that strip while pressed. As a TouchFilter it accepts only touches whose x falls
 * inside that strip.
 */
package com.selrara.fiinote.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.topmenu.TouchFilter;
import com.gartabex.freenote.R;

import java.util.Calendar;

public class CalendarTextView extends View implements TouchFilter {
    private Paint paint;
    private Paint.FontMetrics fontMetrics;
    private String text;
    private Typeface typeface;
    private float textWidth;

    public CalendarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.paint = new Paint(1);
        this.fontMetrics = new Paint.FontMetrics();
        this.setWillNotDraw(false);
        this.setDrawingCacheEnabled(false);
    }

    /**
     * Sets the paint to n scaled units as a side effect and reports whether s fits in textWidth;
     * the size stays set even when it does not fit.
     */
    private boolean fitsTextSize(final float textWidth, final int n, final String s) {
        this.paint.setTextSize(n * AppSettings.scale);
        return !(this.paint.measureText(s) > textWidth);
    }

    public final void setTextColor(final int color) {
        this.paint.setColor(color);
        this.invalidate();
    }

    /**
     * The field starts null, so a first call with null skips this branch; the else branch still
     * applies the sans-serif-light fallback in that case.
     */
    public final void setTypeface(final Typeface typeface) {
        if (typeface != this.typeface) {
            this.typeface = typeface;
            final Paint paint = this.paint;
            Typeface create;
            if (typeface == null) {
                create = Typeface.create("sans-serif-light", 0);
            } else {
                create = typeface;
            }
            paint.setTypeface(create);
            this.invalidate();
        } else if (typeface == null && this.paint.getTypeface() == null) {
            this.paint.setTypeface(Typeface.create("sans-serif-light", 0));
            this.invalidate();
        }
    }
    public final void setText(final String text) {
        this.text = text;
        this.invalidate();
    }

    @Override
    public final boolean accept(final MotionEvent motionEvent) {
        // textWidth is 0 until the first draw with text, so until then touches at x of 0 or more
        // are rejected.
        return motionEvent.getX() < this.textWidth;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        String s;
        if (AppSettings.fixedDate != null) {
            final Calendar instance = Calendar.getInstance();
            // Fields 1 and 2 are Calendar.YEAR and Calendar.MONTH; fixedDate holds a 1-based
            // month, hence the minus one.
            final int value = instance.get(1);
            final int value2 = instance.get(2);
            // The date is replaced only when the year or month differs; if both already match,
            // today's day is kept.
            if (value != AppSettings.fixedDate[0] || value2 != AppSettings.fixedDate[1] - 1) {
                instance.set(AppSettings.fixedDate[0], AppSettings.fixedDate[1] - 1, AppSettings.fixedDate[2]);
            }
            s = NotePreferences.formatDate(instance.getTime());
        } else {
            s = this.text;
        }
        if (s != null) {
            super.onDraw(canvas);
            // Leaves 20 scaled units of margin; at scale 2, a 300-pixel view allows 260 pixels of
            // text.
            final int n = (int) (this.getWidth() - 20.0f * AppSettings.scale);
            // Shrink the text size step by step until it fits
            if (!this.fitsTextSize(n, 24, s)) {
                if (!this.fitsTextSize(n, 22, s)) {
                    if (!this.fitsTextSize(n, 21, s)) {
                        // The smallest size, 19, is applied without measuring.
                        this.paint.setTextSize(19.0f * AppSettings.scale);
                    }
                }
            }
            this.paint.getFontMetrics(this.fontMetrics);
            final int paddingTop = this.getPaddingTop();
            final int paddingBottom = this.getPaddingBottom();
            // A 4-unit inset on each side of the text sets the width of the pressed highlight and
            // of the touch area.
            this.textWidth = 8.0f * AppSettings.scale + this.paint.measureText(s);
            if (this.isPressed()) {
                Paints.highlightPaint.setColor(this.getContext().getResources().getColor(R.color.button_pressed));
                canvas.drawRect(0.0f, 0.0f, this.textWidth, (float) this.getHeight(), Paints.highlightPaint);
            }
            // Centers the text vertically between the paddings: with height 100, no padding,
            // ascent -20 and descent 5, the baseline is (100 - 5 + 20) / 2 = 57.5.
            canvas.drawText(s, 4.0f * AppSettings.scale, (this.getHeight() + paddingTop - paddingBottom - this.fontMetrics.descent - this.fontMetrics.ascent) / 2.0f, this.paint);
        }
    }

    @Override
    public void setPressed(final boolean b) {
        // Redraws so that the pressed highlight follows the pressed state.
        super.setPressed(b);
        this.invalidate();
    }
}
