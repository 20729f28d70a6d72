package com.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.image.cache.BitmapCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the image library's loader: fetches an image URL through the file cache on worker
 * threads, decodes it with BitmapFactory down to the asked size, keeps it in its memory cache and
 * shows it in the ImageView on the main thread. into() answers the memory cache key.
 */
public final class ImageLoader extends BitmapCache {

	final Context context;
	final DiskCache disk;
	final ExecutorService executor = Executors.newFixedThreadPool(2);
	final Handler handler = new Handler(Looper.getMainLooper());
	final Map<ImageView, Request> pending = new WeakHashMap<ImageView, Request>();

	ImageLoader(Context context, DiskCache disk) {
		this.context = context;
		this.disk = disk;
	}

	public Request load(String url) {
		return new Request(url, 0, 0);
	}

	/** Loads the image no larger than width by height; 0 leaves a side free. */
	public Request loadResized(String url, int width, int height) {
		return new Request(url, width, height);
	}

	/** Drops the loads still running; their views keep what they show. */
	public void cancelAll() {
		synchronized (pending) {
			for (Request r : pending.values())
				r.cancelled = true;
			pending.clear();
		}
	}

	public void shutdown() {
		cancelAll();
		executor.shutdownNow();
	}

	public final class Request implements Runnable {
		final String url;
		final int width, height;
		boolean fit;
		File folder;
		ImageView view;
		volatile boolean cancelled;

		Request(String url, int width, int height) {
			this.url = url;
			this.width = width;
			this.height = height;
		}

		/** Scales the image down to the view's width when no width is given. */
		public Request fit() {
			fit = true;
			return this;
		}

		/** Keeps the downloaded file in folder instead of the cache folder. */
		public Request diskCache(File folder) {
			this.folder = folder;
			return this;
		}

		/** Starts the load into view; answers the key of the image, or null without a URL. */
		public String into(ImageView view) {
			if (url == null || url.length() == 0)
				return null;
			String key = key();
			synchronized (pending) {
				Request old = pending.remove(view);
				if (old != null)
					old.cancelled = true;
			}
			Bitmap bitmap = getBitmap(key);
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
				return key;
			}
			this.view = view;
			synchronized (pending) {
				pending.put(view, this);
			}
			executor.execute(this);
			return key;
		}

		String key() {
			return width == 0 && height == 0 ? url : url + "#" + width + "x" + height;
		}

		@Override
		public void run() {
			if (cancelled)
				return;
			final Bitmap bitmap;
			try {
				File file = disk.fetch(url, folder);
				if (cancelled)
					return;
				bitmap = decode(file);
			} catch (Exception e) {
				return;
			}
			if (bitmap == null)
				return;
			put(key(), bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (pending) {
						if (cancelled || pending.get(view) != Request.this)
							return;
						pending.remove(view);
					}
					view.setImageBitmap(bitmap);
				}
			});
		}

		private Bitmap decode(File file) throws IOException {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(file, options);
			int maxW = width;
			if (maxW == 0 && fit)
				maxW = view.getWidth() > 0 ? view.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
			int sample = 1;
			while ((maxW > 0 && options.outWidth / (sample * 2) >= maxW)
					&& (height == 0 || options.outHeight / (sample * 2) >= height))
				sample *= 2;
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return decode(file, options);
		}

		private Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
			InputStream in = new FileInputStream(file);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		}
	}
}
