/*
 * Small button view that shows one content centred in its padded area, a 16 dp rounded colour
 * swatch, a 16 dp drawable or a bold text label, then draws the button chrome for the current mode
 * over it through MyImageView.drawButton. Each setter clears the other contents, so the latest of
 * setColors, setDrawable and setLabel decides what shows, and the swatch appears when neither
 * drawable nor label is set.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

public class ColorCubeView extends View {

    public ColorCubeView(Context context) {
        super(context);
        this.setDrawingCacheEnabled(false);
    }

    public ColorCubeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setDrawingCacheEnabled(false);
    }

    public ColorCubeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setDrawingCacheEnabled(false);
    }

    private int color;
    /**
     * Only fillColor is painted; color is kept for getColor.
     */
    private int fillColor;
    private Drawable drawable;

    public final int getColor() {
        return color;
    }

    private int mode;

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setColors(int color1, int color2) {
        drawable = null;
        label = null;
        color = color1;
        fillColor = color2;
        invalidate();
    }

    public final void setDrawable(Drawable d) {
        drawable = d;
        label = null;
        invalidate();
    }

    private String label;
    /**
     * Shared by every instance; each setLabel call reconfigures it and recreates fontMetrics,
     * which onDraw reads only in the label branch, after setLabel has run.
     */
    private static Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Paint.FontMetrics fontMetrics;

    public final void setLabel(String s) {
        drawable = null;
        label = s;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(13.0f * AppSettings.density);
        fontMetrics = new Paint.FontMetrics();
        textPaint.getFontMetrics(fontMetrics);
        invalidate();
    }

    /**
     * Scratch rectangle shared across instances and reused by each onDraw.
     */
    static RectF rectF = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float f1, f2;
        if (label == null && drawable == null) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            // Centres a 16 dp square: with density 2, a 100 px content width and no padding, left
            // = (100 − 32) / 2 = 34.
            f1 = ((width - 16 * AppSettings.density) / 2f) + getPaddingLeft();
            f2 = ((height - 16 * AppSettings.density) / 2f) + getPaddingTop();
            rectF.set(f1, f2, f1 + 16 * AppSettings.density, f2 + 16 * AppSettings.density);
            Paints.solidFillPaint.setColor(fillColor);
            canvas.drawRoundRect(rectF, 2 * AppSettings.density, 2 * AppSettings.density, Paints.solidFillPaint);
        } else if (drawable != null) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            // Bounds must be integers, so the size is truncated and the offset rounded by adding
            // 0.5 before the cast.
            int x = (int) ((width - (int) (16 * AppSettings.density)) / 2f
                + getPaddingLeft() + 0.5f);
            int y = (int) ((height - (int) (16 * AppSettings.density)) / 2f
                + getPaddingTop() + 0.5f);
            drawable.setBounds(x, y,
                x + (int) (16 * AppSettings.density),
                y + (int) (16 * AppSettings.density));
            drawable.draw(canvas);
        } else {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            f1 = width / 2f + getPaddingLeft();
            f2 = height / 2f + getPaddingTop();
            textPaint.setColor(Paints.colorFg);
            // Ascent is negative, so adding half of (−descent − ascent) moves the baseline down
            // until the glyphs sit centred on f2.
            canvas.drawText(label, f1, f2 + (-fontMetrics.descent - fontMetrics.ascent) / 2f, textPaint);
        }
        MyImageView.drawButton(canvas, this, getWidth(), getHeight(), mode, false, -1, -1);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Generic motion events such as hover or scroll are not consumed here.
        return false;
    }

    @Override
    public void setPressed(boolean activated) {
        super.setPressed(activated);
        // Redraws so the new pressed state is painted.
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }
}
