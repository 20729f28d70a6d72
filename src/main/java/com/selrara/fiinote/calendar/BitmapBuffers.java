/*
 * Holds a front and a back ARGB_8888 bitmap, each with its own canvas, plus one Matrix that both
 * scale methods write into. ensureBuffers must run before either canvas getter or scale method,
 * because those dereference the bitmaps and canvases it creates. Both scale methods return the
 * same Matrix object, so a second call overwrites the result of the first.
 */
package com.selrara.fiinote.calendar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public final class BitmapBuffers {
    public Bitmap frontBitmap;
    public Bitmap backBitmap;
    private Canvas frontCanvas;
    private Canvas backCanvas;
    private Matrix scaleMatrix;
    public int pageIndex;

    public BitmapBuffers() {
        this.scaleMatrix = new Matrix();
    }

    public final Canvas getBackCanvas() {
        // Restoring and then saving again drops any transform or clip left by the previous user
        // and returns the canvas to the state saved when it was created.
        this.backCanvas.restore();
        this.backCanvas.save();
        return this.backCanvas;
    }

    public final void ensureBuffers(final int n, final int n2) {
        if (this.backBitmap == null) {
            // Any allocation failure is swallowed; a later call retries only while the bitmap
            // field is still null.
            try {
                this.backBitmap = Bitmap.createBitmap(n, n2, Bitmap.Config.ARGB_8888);
                this.backCanvas = new Canvas(this.backBitmap);
                this.backCanvas.save();
            } catch (Throwable t) {
            }
        }
        if (this.frontBitmap == null) {
            try {
                this.frontBitmap = Bitmap.createBitmap(n, n2, Bitmap.Config.ARGB_8888);
                this.frontCanvas = new Canvas(this.frontBitmap);
                this.frontCanvas.save();
            } catch (Throwable t2) {
            }
            // pageIndex goes back to 0 only when the front bitmap is being allocated.
            this.pageIndex = 0;
        }
    }

    public final Canvas getFrontCanvas() {
        this.frontCanvas.restore();
        this.frontCanvas.save();
        return this.frontCanvas;
    }

    public final Matrix frontScaleMatrix(final int n, final int n2) {
        // Maps the bitmap size onto the n by n2 target; for example, a 400-wide bitmap drawn into
        // 800 pixels gets an x scale of 2.
        this.scaleMatrix.setScale(n / (float)this.frontBitmap.getWidth(), n2 / (float)this.frontBitmap.getHeight());
        return this.scaleMatrix;
    }

    public final Matrix backScaleMatrix(final int n, final int n2) {
        this.scaleMatrix.setScale(n / (float)this.backBitmap.getWidth(), n2 / (float)this.backBitmap.getHeight());
        return this.scaleMatrix;
    }
}
