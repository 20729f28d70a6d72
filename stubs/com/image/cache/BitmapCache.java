package com.image.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Stand-in for the image library's memory cache: decoded bitmaps by key, least recently used
 * ones dropped past an eighth of the heap.
 */
public class BitmapCache {

	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/** The bitmap kept under the key, or null. */
	public Bitmap getBitmap(String key) {
		return key == null ? null : memory.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		memory.put(key, bitmap);
	}

	public void clear() {
		memory.evictAll();
	}
}
