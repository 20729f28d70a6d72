/*
 * Loads brush stamp bitmaps from assets by brush id and hands out versions recolored to a
 * requested tint, all through the single shared INSTANCE. A weak slot per id remembers the decoded
 * bitmap, while a strong list of up to four recent entries keeps tinted variants alive. getBitmap
 * checks the list first, then the weak slot, then the asset, and locks on the instance while it
 * does so. setAssets must be called before the first load, or getBitmap returns null.
 */
package com.selrara.fiinote.brush;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.selrara.fiinote.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public final class BitmapCache
{
    private int count;
    /**
     * Asset file names indexed by brush id, so getBitmap needs an id from 0 to 6, the same range
     * as CACHE.
     */
    private static final String[] NAMES = { "brush_black.png","brush21_1.png","brush21_2.png","brush21_3.png","brush21_4.png","brush21_5.png","brush21_6.png"};
    /**
     * Weak slot per brush id holding the entry decoded from its asset; that entry is recolored in
     * place when it is reused.
     */
    private static final WeakReference<CacheEntry>[] CACHE = new WeakReference[7];
    public static BitmapCache INSTANCE = new BitmapCache();
    /**
     * Strongly held recent entries, oldest at index 0 and newest at count - 1.
     */
    private CacheEntry[] entries = new CacheEntry[4];
    private AssetManager assets;
    private BitmapCache(){
    }
    /**
     * Appends while there is room. When full, it drops the oldest entry and recycles its bitmap
     * only if the weak slot no longer points to that entry. It then shifts the rest down and puts
     * the new entry last.
     */
    private void addEntry(CacheEntry addendum){
        if(count < entries.length)
            entries[count++] = addendum;
        else{
            if(CACHE[entries[0].brushId]==null||CACHE[entries[0].brushId].get()!=entries[0])
                entries[0].bitmap.recycle();
            for(int i=0;i<count-1;i++)
                entries[i]=entries[i+1];
            entries[count-1] = addendum;
        }
    }

    /**
     * Searches newest first, and an entry with the same id and tint is returned as is. Otherwise
     * the newest same-id entry is copied and recolored: brush 2 held in blue and asked for red
     * gives a new red copy, which is added to the list. If the copy fails, the blue bitmap is
     * returned.
     */
    public final Bitmap getBitmap(int brushId, int color){
        synchronized (this) {
            CacheEntry entity = null;
            Bitmap newImg;
            for (int i = count - 1; i >= 0; i--)
                if (entries[i].brushId == brushId) {
                    if (entries[i].tint == color)
                        return entries[i].bitmap;
                    else if (entity == null)
                        entity = entries[i];
                }
            if (entity != null) {
                CacheEntry entry2 = entity.withTint(color);
                if (entry2 == null)
                    return entity.bitmap;
                else {
                    addEntry(entry2);
                    return entry2.bitmap;
                }
            }
            CacheEntry entry = null;
            // No entry for this id is in the list, so this reuses the weakly held decoded entry if
            // it survives or else decodes the asset. A missing asset manager, a failed open or a
            // decode exception returns null.
            if (CACHE[brushId]==null||(entry = CACHE[brushId].get()) == null) {
                if(assets==null)
                    return null;
                InputStream input;
                try {
                    input = assets.open(NAMES[brushId]);
                } catch (Throwable localThrowable) {
                    return null;
                }
                    try{
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Mutable so fillBitmapColor can recolor the decoded bitmap in place.
                    options.inMutable =true;
                    newImg = BitmapFactory.decodeStream(input, null, options);
                    // A freshly decoded entry counts as black, so any other color triggers the
                    // recolor below.
                    entry = new CacheEntry(brushId, newImg, Color.BLACK);
                    CACHE[brushId] = new WeakReference<>(entry);
                    }catch(Throwable ex){
                        return null;
                    }finally {
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException localIOException) {
                            }
                        }
                }
            }
            if (entry.tint != color) {
                entry.tint = color;
                CommonUtils.fillBitmapColor(entry.bitmap, color);
            }
            addEntry(entry);
            return entry.bitmap;
        }
    }
    public final void setAssets(AssetManager assets) {
        this.assets = assets;
    }
}
