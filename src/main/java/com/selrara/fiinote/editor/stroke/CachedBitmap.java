/*
 * Holds a bitmap, the sample size it was decoded or created at, and a page id string compared by
 * recycleExcept.
 */
package com.selrara.fiinote.editor.stroke;

import android.graphics.Bitmap;

public final class CachedBitmap {
    public Bitmap bitmap;
    public int sampleSize;
    public String pageId;

    public CachedBitmap(Bitmap bitmap, int sampleSize, String pageId) {
        this.bitmap = bitmap;
        this.sampleSize = sampleSize;
        this.pageId = pageId;
    }

}
