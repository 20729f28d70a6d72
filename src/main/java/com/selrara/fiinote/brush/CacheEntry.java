/*
 * Pairs one brush bitmap with its brush id and the tint it currently carries; withTint derives a
 * recolored copy for the bitmap cache.
 */
package com.selrara.fiinote.brush;

import android.graphics.Bitmap;

import com.selrara.fiinote.util.CommonUtils;

final class CacheEntry
{
    public Bitmap bitmap;
    public int tint;
    public int brushId;
    public CacheEntry(int brushId, Bitmap bitmap, int tint)
    {
        this.brushId=brushId;
        this.bitmap = bitmap;
        this.tint = tint;
    }

    /**
     * Copies into a mutable ARGB_8888 bitmap and recolors only the copy, leaving this entry
     * unchanged; any throwable during the copy or fill returns null.
     */
    public final CacheEntry withTint(int color)
    {
        try
        {
            Bitmap newImg = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            CommonUtils.fillBitmapColor(newImg, color);
            return new CacheEntry(brushId,newImg, color);
        }
        catch (Throwable outOfMemory)
        {
            return null;
        }
    }
}
