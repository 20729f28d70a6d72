/*
 * Lazily built, process-wide holder of bitmaps decoded from drawable resources and looked up by a
 * 1-based type number. The first get call with a non-null context decodes every icon once. Later
 * calls return that same instance and ignore their context.
 */
package com.selrara.fiinote.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gartabex.freenote.R;

public final class IconCache {

    private static IconCache instance;
    private Bitmap[] icons;

    private IconCache(Context context) {
        Resources res = context.getResources();
        // Array position is type minus 1, so types 13, 14 and 17 hold null and the table covers
        // types 1 to 20.
        icons = new Bitmap[]{
                BitmapFactory.decodeResource(res, R.drawable.attach),
                BitmapFactory.decodeResource(res, R.drawable.video),
                BitmapFactory.decodeResource(res, R.drawable.audio),
                BitmapFactory.decodeResource(res, R.drawable.bookmark),
                BitmapFactory.decodeResource(res, R.drawable.pic),
                BitmapFactory.decodeResource(res, R.drawable.search),
                BitmapFactory.decodeResource(res, R.drawable.link_uri),
                BitmapFactory.decodeResource(res, R.drawable.link_page),
                BitmapFactory.decodeResource(res, R.drawable.checkbox_off),
                BitmapFactory.decodeResource(res, R.drawable.checkbox_on),
                BitmapFactory.decodeResource(res, R.drawable.slideshow),
                BitmapFactory.decodeResource(res, R.drawable.bell),
                null,
                null,
                BitmapFactory.decodeResource(res, R.drawable.secret),
                BitmapFactory.decodeResource(res, R.drawable.cred),
                null,
                BitmapFactory.decodeResource(res, R.drawable.audio_animation_list_right_1),
                BitmapFactory.decodeResource(res, R.drawable.audio_animation_list_right_2),
                BitmapFactory.decodeResource(res, R.drawable.audio_animation_list_right_3)
        };
    }

    /**
     * Returns null when no instance exists yet and the context is null, so callers must handle a
     * missing cache.
     */
    public static IconCache get(Context context) {
        if (instance == null) {
            if (context != null)
                instance = new IconCache(context);
            else
                return null;
        }
        return instance;
    }

    /**
     * A type below 1 or above 20 throws ArrayIndexOutOfBoundsException, and type 1 returns the
     * first decoded bitmap.
     */
    public final Bitmap getIcon(int type) {
        return icons[type - 1];
    }
}
