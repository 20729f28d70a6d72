/*
 * Draws pen strokes with one shared anti-aliased, round-joined, round-capped stroke paint.
 * drawElementLine styles that paint per shape with its color, scaled width, dash effect and a
 * foreground shadow, and drawPathLine draws with whatever state the last styling call left.
 * getSize and getStrokeWidth derive pixel extents from a shape's stroke width plus density
 * padding.
 */
package com.selrara.fiinote.brush;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

public final class StrokeBrush extends SmoothStrokeTool {
    private Paint strokePaint;
    private float[] matrixValues;
    private Matrix matrix;

    protected StrokeBrush() {
        super(7, 1F, 15F, 3F,	255, true, true, false, 17);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Reusable buffer for the nine canvas matrix entries read in drawElementLine.
        matrixValues = new float[9];
        matrix = new Matrix();
    }

    @Override
    protected final void drawPathLine(Canvas canvas, Path path) {
        canvas.drawPath(path, strokePaint);
    }
    @Override
    protected final void drawElementLine(Canvas canvas, PathShape shape) {
        strokePaint.setColor(shape.color);
        strokePaint.setStrokeWidth(scaleValue(shape.strokeWidth));
        applyDashEffect(shape, strokePaint);
        // With no canvas the scale check is skipped, so the full-width shadow is always set.
        if(canvas != null) {
            canvas.getMatrix(matrix);
            matrix.getValues(matrixValues);
            float scaleX = matrixValues[Matrix.MSCALE_X];
            // MSCALE_X and MSKEW_Y form the transformed x unit vector, so its length is the
            // on-screen scale even under rotation; rotated 90° gives 0 and 1, scale 1.
            float scaleY= matrixValues[Matrix.MSKEW_Y];
            // No shadow when the shadow offset would be below one pixel on screen
            if((float)Math.sqrt(scaleX*scaleX + scaleY*scaleY)*shape.strokeWidth < 1f) {
                strokePaint.setShadowLayer(0f, 0f, 0f, Paints.colorFg);
                return;
            }
        }
        strokePaint.setShadowLayer(shape.strokeWidth, shape.strokeWidth, shape.strokeWidth, Paints.colorFg);
    }

    @Override
    public final float getSize(Element shape) {
        // For strokeWidth 2 this is scaleValue(7) plus 8 density units.
        return  scaleValue(((PathShape)shape).strokeWidth * 3F + 1F) + 8F*AppSettings.density;
    }
    @Override
    public final float getStrokeWidth(Element shape) {
        // For strokeWidth 2 this is scaleValue(3) plus one density unit.
        return scaleValue(((PathShape)shape).strokeWidth + 1F) + AppSettings.density * 1F;
    }
}
