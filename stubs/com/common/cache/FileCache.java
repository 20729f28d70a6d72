package com.common.cache;

import com.image.loader.DiskCache;

/**
 * Stand-in: another name under which the app reaches the image library's file cache
 * (com.image.loader.DiskCache).
 */
public final class FileCache {

	public static final DiskCache instance = DiskCache.INSTANCE;
}
