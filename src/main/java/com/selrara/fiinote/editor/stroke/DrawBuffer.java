/*
 * Holds an offscreen ARGB bitmap with its canvas, a numeric mode, an owner marker and a dirty
 * flag. beginCanvas hands the canvas out for a mode and marks the content dirty. Each return to
 * mode 0 (setMode, ensureSize, setBitmap, clearCanvas) calls restoreToSavePoint when owner is not
 * -1, then resets owner. clearCanvas erases pixels only when dirty, and release recycles the
 * bitmap.
 */
package com.selrara.fiinote.editor.stroke;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class DrawBuffer {
    private Bitmap bitmap;
    private BitmapCanvas canvas;
    private int mode;
    private boolean dirty;
    /**
     * -1 means no holder; beginCanvas sets 1 when it switches modes.
     */
    public int owner = -1;

    public final void setMode(final int m) {
        if (m == 0) {
            if (mode != 0) {
                mode = 0;
                if (owner != -1) {
                    if (canvas != null)
                        canvas.restoreToSavePoint();
                    owner = -1;
                }
            }
        } else
            mode = m;
    }

    public final void ensureSize(final int width, final int height) {
        if (mode != 0) {
            mode = 0;
            if (owner != -1) {
                if (canvas != null)
                    canvas.restoreToSavePoint();
                owner = -1;
            }
        }
        // Reallocates only when the bitmap is missing or smaller in either dimension, so the
        // buffer grows but never shrinks; an existing canvas is rebound rather than recreated.
        if (bitmap == null || bitmap.getWidth() < width || bitmap.getHeight() < height) {
            // The new bitmap has not been drawn on, so clearCanvas can skip erasing it.
            dirty = false;
            if (bitmap != null)
                bitmap.recycle();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (canvas == null) {
                canvas = new BitmapCanvas(bitmap);
            } else {
                canvas.setBitmap(bitmap);
            }
        }
    }

    public final void setBitmap(final Bitmap b) {
        if (mode != 0) {
            mode = 0;
            if (owner != -1) {
                if (canvas != null)
                    canvas.restoreToSavePoint();
                owner = -1;
            }
        }
        bitmap = b;
        if (canvas == null) {
            canvas = new BitmapCanvas(bitmap);
        } else
            canvas.setBitmap(bitmap);
        // An adopted bitmap may already hold content, so the next clearCanvas erases it; release
        // also recycles it.
        dirty = true;
    }

    public final boolean hasCanvas() {
        return canvas != null;
    }

    public final int getMode() {
        return mode;
    }

    public final Canvas beginCanvas(final int t) {
        dirty = true;
        // With no canvas yet only the mode is recorded and null comes back; with the same mode the
        // canvas is returned without any restore.
        if (this.mode != t) {
            if (canvas == null) {
                mode = t;
                return canvas;
            }
            if (owner != -1)
                canvas.restoreToSavePoint();
            owner = 1;
            mode = t;
        } else return canvas;
        return canvas;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The canvas is dropped only together with a held bitmap, after which hasCanvas is false and
     * ensureSize builds both anew.
     */
    public final void release() {
        mode = 0;
        owner = -1;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            canvas = null;
        }
    }

    // 模式 7、8、5、10 下保留当前模式
    public final void clearIfIdle() {
        if (mode != 7 && mode != 8 && mode != 5 && mode != 10)
            setMode(0);
    }

    public final void clearCanvas() {
        if (mode != 0) {
            mode = 0;
            if (owner != -1) {
                if (canvas != null)
                    canvas.restoreToSavePoint();
                owner = -1;
            }
        }
        // eraseColor(0) fills with fully transparent pixels.
        if (dirty) {
            dirty = false;
            if (bitmap != null)
                bitmap.eraseColor(0);
        }
    }
}
