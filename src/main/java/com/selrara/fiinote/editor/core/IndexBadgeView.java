/*
 * Draws a small filled circle at the view center, radius 9 scaled by spDensity, with the stored
 * index shown one-based on top (index 0 shows "1"), or "?" for -1; setIndex repaints the view
 * after each change, and generic motion events are returned unhandled.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

// 显示序号的圆形小标记，index 为 -1 时显示“?”。
public final class IndexBadgeView extends View {
    private int index;

    public IndexBadgeView(Context context) {
        super(context);
        this.setDrawingCacheEnabled(false);
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
        this.invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();

        Paints.solidFillPaint.setColor(-8355712);
        canvas.drawCircle(width / 2, height / 2, 9.0F * AppSettings.spDensity, Paints.solidFillPaint);

        DrawTool.LINE_TOOL.textPaint.setColor(-1);
        // The baseline sits below the center by half of (−descent − ascent) from the line tool's
        // text metrics; with ascent −10 and descent 3 that is 3.5, which centers the glyph box
        // vertically.
        canvas.drawText(
                this.index == -1 ? "?" : String.valueOf(this.index + 1),
                width / 2,
                height / 2 + (-DrawTool.LINE_TOOL.textMetrics.descent - DrawTool.LINE_TOOL.textMetrics.ascent) / 2.0F,
                DrawTool.LINE_TOOL.textPaint
        );
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        return false;
    }
}
