package com.selrara.fiinote.commonviews;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap into its bounds, either tiled through a BitmapShader or stretched, and turned
 * when rotation is a quarter or half turn. setTileModes and onBoundsChange only raise dirty flags.
 * draw rebuilds the shader and copies the bounds into destRect lazily on its next pass. The
 * intrinsic size swaps width and height for quarter turns.
 */
public final class RotatableBitmapDrawable extends Drawable {
    private Bitmap bitmap;
    Shader.TileMode tileModeX = null;
    Shader.TileMode tileModeY = null;
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect destRect = new Rect();
    private int rotation;
    /**
     * Set by onBoundsChange, so destRect is refreshed only on the next draw.
     */
    private boolean boundsDirty;
    public RotatableBitmapDrawable(Bitmap b) {
        bitmap = b;
        rotation = 0;
    }

    private Matrix matrix = new Matrix();
    /**
     * tileDirty starts false, so the shader stays unset until setTileModes receives modes that
     * differ from the stored ones.
     */
    boolean tileDirty;

    public void setTileModes(Shader.TileMode tx, Shader.TileMode ty) {
        if (tileModeX != tx || tileModeY != ty) {
            tileModeX = tx;
            tileModeY = ty;
            tileDirty = true;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = this.bitmap;
        if (bitmap != null) {
            // A pending tile change rebuilds the shader from the current modes and also refreshes
            // destRect.
            if (tileDirty) {
                Shader.TileMode tx = this.tileModeX, ty = this.tileModeY;
                // Both modes null means plain stretching, with no shader.
                if (tx == null && ty == null) {
                    this.paint.setShader(null);
                } else {
                    // BitmapShader needs both axes, so a single null axis defaults to CLAMP.
                    if (tx == null) {
                        tx = Shader.TileMode.CLAMP;
                    }
                    if (ty == null) {
                        ty = Shader.TileMode.CLAMP;
                    }
                    this.paint.setShader(new BitmapShader(bitmap, tx, ty));
                }
                tileDirty = false;
                copyBounds(destRect);
            }
            // The shader has no local matrix, so tiles are anchored at the canvas origin rather
            // than at destRect's corner.
            if (this.paint.getShader() != null) {
                if (boundsDirty) {
                    copyBounds(destRect);
                    boundsDirty = false;
                }
                canvas.drawRect(destRect, paint);
            } else {
                if (boundsDirty) {
                    copyBounds(destRect);
                    boundsDirty = false;
                }
                // With no rotation, the whole bitmap is stretched into destRect.
                if (rotation == 0) {
                    canvas.drawBitmap(bitmap, null, destRect, paint);
                } else {
                    if (rotation == 180) {
                        // Half turn: rotate about the bitmap's center, then scale each axis by
                        // destination over source. Example: 100x50 into 200x100 scales by 2 and 2.
                        matrix.setRotate(rotation, bitmap.getWidth() / 2f,
                                bitmap.getHeight() / 2f);
                        matrix.postScale(destRect.width()
                                / (float) bitmap.getWidth(),
                                destRect.height() / (float) bitmap.getHeight());
                    } else if (rotation == 90 || rotation == 270) {
                        matrix.setRotate(rotation, bitmap.getWidth() / 2f,
                                bitmap.getHeight() / 2f);
                        // After a quarter turn about the center, a w×h image sits off the origin.
                        // Example: w = 100, h = 40 gives dx = -30, and the turned image spans x
                        // 30..70, y -30..70. Translating by (-30, 30) moves it to 0..40, 0..100.
                        float dx = (bitmap.getHeight() - bitmap.getWidth()) / 2f;
                        matrix.postTranslate(dx, -dx);
                        // After a quarter turn the axes are swapped, so width scales by dest width
                        // over bitmap height, and height by dest height over bitmap width.
                        matrix.postScale(destRect.width()
                                / (float) bitmap.getHeight(), destRect.height()
                                / (float) bitmap.getWidth());
                    } else {
                        // Any other angle is drawn unrotated, with a plain scale.
                        matrix.setScale(destRect.width()
                                / (float) bitmap.getWidth(), destRect.height()
                                / (float) bitmap.getHeight());
                    }
                    // The offset to destRect is added last, so the rotation and scaling above
                    // happen at the origin.
                    matrix.postTranslate(destRect.left, destRect.top);
                    canvas.drawBitmap(bitmap, matrix, paint);
                }
            }
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // For quarter turns the drawn height is the bitmap's width.
        if (rotation == 90 || rotation == 270) {
            return bitmap.getWidth();
        } else {
            return bitmap.getHeight();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        if (rotation == 90 || rotation == 270) {
            return bitmap.getHeight();
        } else {
            return bitmap.getWidth();
        }
    }

    @Override
    public int getOpacity() {
        // Reported as opaque whatever the bitmap's pixels are, and setAlpha and setColorFilter
        // have no effect.
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // The copy into destRect is deferred to draw.
        boundsDirty = true;
    }

}
