/*
 * Decodes, creates, saves and caches Android bitmaps, retrying at coarser sample sizes when
 * decoding or allocation throws. The static helpers decodeFile, decodeFileSafely, createLimited
 * and saveBitmap do not touch the map. The instance methods lock on the cache object, store
 * CachedBitmap entries under string keys, and recycle any bitmap they replace or evict.
 * loadFromIntent copies an intent's content stream to a file and decodes it through loadCached,
 * falling back to a bitmap in the intent extras. loadCached calls recycleExcept to free memory
 * before retrying a failed decode.
 */
package com.selrara.fiinote.editor.stroke;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.selrara.fiinote.util.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class BitmapCache {
    /**
     * @param sampleMin sampleSize 至小为此值
     */
    public static CachedBitmap decodeFile(File path, int maxW, int maxH, int sampleMin) {
        CachedBitmap re;

        String pathName = path.getAbsolutePath();

        // A zero limit means unbounded; when both limits are zero no bounds pass runs and
        // sampleMin is used as is.
        if (maxW == 0)
            maxW = Integer.MAX_VALUE;
        if (maxH == 0)
            maxH = Integer.MAX_VALUE;

        BitmapFactory.Options opt = new BitmapFactory.Options();

        if (maxW < Integer.MAX_VALUE || maxH < Integer.MAX_VALUE) {
            // 采样
            opt.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated. Non-positive sizes mean the file was not decodable, so null is
            // returned.
            BitmapFactory.decodeFile(pathName, opt);

            int dstW = opt.outWidth;
            int dstH = opt.outHeight;

            if (dstW <= 0 || dstH <= 0) {
                return null;
            }

            int sampleSize = 1;

            // Each pass halves both sides and doubles sampleSize while the halved width or height
            // exceeds maxH, or both exceed maxW. For example, 4000x3000 with both limits 1000
            // gives 2000x1500 (too big, sampleSize 2), then 1000x750 passes, so the result is 2.
            while (true) {
                dstW >>= 1;
                dstH >>= 1;
                if (dstW > maxH || dstH > maxH || dstW > maxW && dstH > maxW) {
                    sampleSize <<= 1;
                } else {
                    break;
                }
            }

            opt.inJustDecodeBounds = false;
            opt.inSampleSize = Math.max(sampleSize, sampleMin);
        } else {
            opt.inSampleSize = sampleMin;
        }

        re = null;

        // On any Throwable the sample size doubles and the decode is retried, giving attempts at
        // 1, 2 and 4 before stopping at 8 with null. Math.max keeps a sampleMin of 0 from staying
        // 0 under shifting.
        while (true) {
            try {
                Log.d("FreeNote", "decode...");
                Bitmap bitmap = BitmapFactory.decodeFile(pathName, opt);
                // A null result from the decoder is returned as null without a retry.
                re = bitmap == null ? null : new CachedBitmap(bitmap, opt.inSampleSize, null);
                break;
            } catch (Throwable e) {
                opt.inSampleSize = Math.max(opt.inSampleSize, 1) << 1;
                if (opt.inSampleSize >= 8)
                    break;
            }
        }

        return re;
    }

    public static boolean saveBitmap(Bitmap bitmap, File dst, CompressFormat cf) {
        BufferedOutputStream bos = null;
        try {
            dst.getParentFile().mkdirs();

            FileOutputStream fos = new FileOutputStream(dst);
            bos = new BufferedOutputStream(fos);

            if (cf == null) {
                cf = CompressFormat.JPEG;
            }

            // The bitmap is compressed at quality 100 and flushed, then the descriptor is synced
            // so the bytes reach storage before true is returned; closing bos also closes fos.
            bitmap.compress(cf, 100, bos);
            bos.flush();
            fos.getFD().sync();
            
            return true;
        } catch (Throwable e1) {
            e1.printStackTrace();
            return false;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ex) {
                }
            }
            
        }
    }

    
    /**
     * Decodes at full size and doubles the sample size only on OutOfMemoryError, up to attempts at
     * 1, 2 and 4. Any other Throwable ends with null. A null bitmap from the decoder is still
     * wrapped, so the returned CachedBitmap can hold a null bitmap.
     */
    public static CachedBitmap decodeFileSafely(String pathName) {
        CachedBitmap re;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 1;
        re = null;

        while (true) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(pathName, opt);
                re = new CachedBitmap(bitmap, opt.inSampleSize, null);
                break;
            } catch (OutOfMemoryError e) {
                opt.inSampleSize <<= 1;
                if (opt.inSampleSize == 8)
                    break;;
            } catch (Throwable e) {
                break;
            }
        }

        return re;
    }

    /**
     * Keys are whatever the caller passes: page ids in loadFromIntent and cacheBitmap, file names
     * through load. Every method here reads or writes the map while holding the instance lock.
     */
    public final HashMap<String, CachedBitmap> pages;

    public BitmapCache() {
        pages = new HashMap<String, CachedBitmap>();
    }

    public final Bitmap getBitmap(String pageId) {
        if (pageId == null)
            return null;
        Bitmap bitmap;
        synchronized (this) {
            CachedBitmap cache = pages.get(pageId);
            if (cache != null)
                bitmap = cache.bitmap;
            else
                bitmap = null;
        }
        return bitmap;
    }

    /**
     * A maxCount of 0 turns off the pixel-count check.
     */
    public static CachedBitmap create(int w, int h, int maxWH) {
        return createLimited(w, h, maxWH, 0);
    }

    public static CachedBitmap createLimited(int w, int h, int maxWH, int maxCount) {
        CachedBitmap re = null;
        
        // A negative maxWH caps the scale: with -4, scales 1, 2 and 4 are tried and 8 ends with
        // null. A non-negative maxWH gives up once the shorter scaled side is at or below it. When
        // the scaled area exceeds maxCount, the scale doubles without allocating. For example,
        // 2000x1500 with maxCount 1000000 skips scale 1 (3000000 > 1000000) and allocates 1000x750
        // at scale 2.
        for (int scale = 1; true; /**/) {
            try {
                if (maxWH < 0) {
                    if (scale > -maxWH)
                        break;
                } else if (Math.min(w / scale, h / scale) <= maxWH)
                    break;
                if (maxCount > 0) {
                    if (w * h > maxCount * scale*scale) {
                        scale <<= 1;
                        continue;
                    }
                }
                Bitmap bmp = Bitmap.createBitmap(w / scale, h / scale,
                        Bitmap.Config.ARGB_8888);
                
                re = new CachedBitmap(bmp, scale, null);
                break;
            } catch (Throwable e) {
                scale <<= 1;
            }
        }
        return re;
        
    }

    public final CachedBitmap loadFromIntent(Context activity, Intent data, final String pathName,
            String pageId) {

        if (data == null)
            return null;

        // An existing entry under pageId wins. Otherwise the stream is written to pathName and
        // decoded at full size through loadCached, keyed by pageId but with a null pageId field.
        // Passing null there means a failed decode clears the whole cache before retrying.
        CachedBitmap cache;
        synchronized (this) {
            cache = pageId == null ? null : pages.get(pageId);
            if (cache != null) {
                return cache;
            }

            // WRITE data to path
            InputStream input = null;
            Bitmap bitmap = null;
            try {
                input = activity.getContentResolver().openInputStream(data.getData());
                if (!CommonUtils.writeStreamToFile(CommonUtils.toFile(pathName), input))
                    cache = null;
                else
                    cache = loadCached(pathName, 0, 0, null, pageId);
            } catch (Throwable e) {

            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                    }
                }
            }
            if (cache == null) {
                // MAYBE CAMERA
                bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                if (bitmap != null && !saveBitmap(bitmap, CommonUtils.toFile(pathName), null)) {
                    bitmap.recycle();
                    bitmap = null;
                }
                if (bitmap != null) {
                    cache = new CachedBitmap(bitmap, 1, null);
                    if (pageId != null) {
                        CachedBitmap old = pages.put(pageId, cache);
                        if (old != null)
                            old.bitmap.recycle();
                    }
                }

            }
        }
        return cache;

    }

    public final CachedBitmap cacheBitmap(Bitmap bitmap, String cacheName, String destName,
            String pageId, CompressFormat cf) {
        CachedBitmap cache = null;

        synchronized (this) {
            // If saving fails, the bitmap is recycled and null returned. A null bitmap skips
            // saving and is still wrapped and stored. destName goes into the entry's pageId field,
            // while the map key is pageId.
            if (bitmap != null
                    && !saveBitmap(bitmap, CommonUtils.toFile(cacheName),cf)) {
                bitmap.recycle();
            } else {
                cache = new CachedBitmap(bitmap, 1, destName);
                if (pageId != null) {
                    CachedBitmap old = pages.put(pageId, cache);
                    if (old != null) {
                        old.bitmap.recycle();
                    }
                }
            }
        }
        return cache;
    }

    /**
     * 载入图片，并缓存到状态
     * 注：以文件名作为key
     */
    public final CachedBitmap load(File path, int maxSize, int doAfter, String pageId) {
        return loadCached(path.getAbsolutePath(), maxSize, doAfter, pageId, path.getName()); 
    }

    /**
     * An existing entry for cache_key is returned without checking its sample size. doAfter caps
     * either side and maxSize applies only when both sides exceed it. For example, 3000x2000 with
     * doAfter 1000 halves to 1500x1000 (sampleSize 2), then 750x500 stops the loop, so a 1500x1000
     * bitmap is decoded.
     */
    public final CachedBitmap loadCached(String pathName, int maxSize, int doAfter, String pageId, String cache_key) {
        if (maxSize == 0)
            maxSize = Integer.MAX_VALUE;
        if (doAfter == 0)
            doAfter = Integer.MAX_VALUE;

        CachedBitmap cache;
        synchronized (this) {

            cache = cache_key == null ? null : pages.get(cache_key);
            if (cache == null) {

                BitmapFactory.Options opt = new BitmapFactory.Options();
                if (maxSize < Integer.MAX_VALUE || doAfter < Integer.MAX_VALUE) {
                    // 采样
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(pathName, opt);

                    int dstW = opt.outWidth;
                    int dstH = opt.outHeight;

                    if (dstW <= 0 || dstH <= 0) {
                        return null;
                    }

                    int sampleSize = 1;

                    while (true) {
                        dstW >>= 1;
                        dstH >>= 1;
                        if (dstW > doAfter || dstH > doAfter
                                || dstW > maxSize && dstH > maxSize) {
                            sampleSize <<= 1;
                        } else {
                            break;
                        }
                    }

                    opt.inJustDecodeBounds = false;
                    opt.inSampleSize = Math.max(sampleSize, 1);
                } else {
                    opt.inSampleSize = 1;
                }
                while (true) {
                    try {
                        Log.d("FreeNote", "decode...");
                        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opt);
                        if (bitmap == null) {
                            return null;
                        }
                        cache = new CachedBitmap(bitmap, opt.inSampleSize, pageId);
                        // With a null cache_key the bitmap is returned unstored, and the cache
                        // never recycles it.
                        CachedBitmap old = cache_key == null ? null
                                : pages.put(cache_key, cache);
                        if (old != null)
                            old.bitmap.recycle();
                        break;
                    } catch (Throwable e) {
                        // If another page's entries were freed, the decode is retried at the same
                        // sample size. That call removes every non-matching entry, so a second
                        // failure clears everything and doubles the sample size, returning null at
                        // 8.
                        if (pageId == null || !recycleExcept(pageId, 0, null)) {
                            // ALL
                            recycleExcept(null, 0, null);
                            opt.inSampleSize <<= 1;
                            if (opt.inSampleSize >= 8)
                                return null;
                        }
                    }
                }
            }
        }
        return cache;
    }

    /**
     * Java monitors are reentrant, so loadCached can call this while already holding the lock.
     */
    public final boolean recycleExcept(String pageId, int maxPaused, String cache_key) {
        boolean re = false;
        try {
            synchronized (this) {
                if (pages.size() == 0)
                    return re;
                // Removes each entry whose pageId field differs from pageId (a null field never
                // matches) and whose key is not cache_key. A positive maxPaused stops after that
                // many removals. Returns true if any entry was freed, and any exception ends the
                // pass silently.
                if (pageId != null) {
                    // 清掉旧的
                    Iterator<Map.Entry<String, CachedBitmap>> it = pages.entrySet()
                            .iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, CachedBitmap> entry = it.next();
                        if (pageId.equals(entry.getValue().pageId))
                            continue;
                        if (cache_key != null && cache_key.equals(entry.getKey()))
                            continue;
                        Log.d("FreeNote", "destroy pic except pageid");
                        entry.getValue().bitmap.recycle();
                        it.remove();
                        re = true;
                        if (maxPaused > 0 && --maxPaused == 0)
                            break;
                    }
                } else {
                    // With a null pageId every entry is recycled and the map emptied; this returns
                    // false only when the map was already empty.
                    Log.d("FreeNote", "destroy all pic");
                    for (CachedBitmap cache : pages.values()) {
                        cache.bitmap.recycle();
                    }
                    pages.clear();
                    re = true;
                }
            }
        } catch (Exception ex) {
        }
        return re;
    }

    /**
     * Looks up any key, not only destination names.
     */
    public final CachedBitmap getCached(String destName) {
        if (destName == null)
            return null;
        synchronized (this) {
            return pages.get(destName);
        }
    }

    public final void remove(String pathName) {
        synchronized (this) {
            CachedBitmap old = pages.remove(pathName);
            if (old != null) {
                old.bitmap.recycle();
            }
        }
    }

    public static final BitmapCache INSTANCE = new BitmapCache();

    public final int size() {
        synchronized (this) {
            return pages.size();
        }
    }

}
