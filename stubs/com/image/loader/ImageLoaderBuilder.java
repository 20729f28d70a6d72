package com.image.loader;

import android.content.Context;

/**
 * Stand-in for the image library's loader builder: builds a loader over the shared file cache.
 */
public final class ImageLoaderBuilder {

	private final Context context;

	public ImageLoaderBuilder(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public ImageLoader build() {
		if (!DiskCache.INSTANCE.isLoaded())
			DiskCache.INSTANCE.load(context);
		return new ImageLoader(context, DiskCache.INSTANCE);
	}
}
