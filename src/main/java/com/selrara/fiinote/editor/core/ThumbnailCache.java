/*
 * Queues thumbnail jobs by key for a single background worker thread and renders PDF pages to JPEG
 * files. The singleton is created on the first getInstance, which starts the worker; enqueue and
 * resume change the queue or pause flag under cacheLock and notify the worker waiting on it.
 * Static currentNote and currentKey decide whether delayed (kind 2) jobs are accepted.
 * releaseCache empties the queue and recycles the shared work bitmap under bitmapLock, which the
 * worker also holds while drawing.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.stroke.BitmapCache;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ThumbnailCache {

	private static ThumbnailCache instance;
	private static final Object instanceLock = new Object();

	/**
	 * Guards tasks, queuedKeys and paused, and is the monitor the worker waits on.
	 */
	final static Object cacheLock = new Object();

	final static Object bitmapLock = new Object();

	/** 为 true 时工作线程暂停处理任务。 */
	boolean paused;
	Bitmap workBitmap;

	/** 待处理的缩略图任务。重新放入时移至队尾，工作线程优先处理队尾的任务。 */
	LinkedHashMap<String, ThumbnailTask> tasks = new LinkedHashMap<String, ThumbnailTask>();
	/** 已入队的 key 集（粗做，避免重复排队）。 */
	private HashSet<String> queuedKeys = new HashSet<String>();

	public static boolean enabled;
	public static boolean loaded;

	static Paint thumbPaint = new Paint();
	/**
	 * Serializes PDF loading and rendering; renderPdfFile holds it while calling renderPdfPage,
	 * which takes it again reentrantly.
	 */
	private static Object decodeLock = new Object();

	private final Thread worker = new ThumbnailWorker(this);

	/** 当前笔记的名称，与 NoteDocument.noteName 比较。 */
	public static String currentKey;
	public static FiiNoteBase currentNote;

	private ThumbnailCache() {
		worker.start();
	}

	public static ThumbnailCache getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null)
					instance = new ThumbnailCache();
			}
		}
		return instance;
	}

	/**
	 * Returns the saved bitmap's width and height, or null on API below 19, a bad crop box, a side
	 * under 5 px, a failed save or any Throwable; the bitmap is recycled in finally either way.
	 */
	public static int[] renderPdfPage(PDDocument pdf, int pageNo, float minSize, File filename, Paint p, Bitmap.Config config, float scale) {
		if (Build.VERSION.SDK_INT < 19) return null;
		synchronized (decodeLock) {
			Bitmap bitmap = null;
			try {
				com.b.c.h.c render = new com.b.c.h.c(pdf);
				PDPage page = pdf.getPage(pageNo);
				org.apache.pdfbox.pdmodel.common.PDRectangle crop = page.getCropBox();
				float orgWidth = crop.getWidth();
				float orgHeight = crop.getHeight();
				float temp = Math.min(orgWidth, orgHeight);
				if (temp <= 0.0f)
					throw new Exception();
				// scale is raised so the shorter side reaches minSize: a 612x792 crop box with
				// minSize 310 and scale 0 gives 310/612 ≈ 0.507, so 310x401.
				scale = Math.max(scale, minSize / temp);
				int w, h;
				while (true) {
					w = (int) (orgWidth * scale);
					h = (int) (orgHeight * scale);
					if (w < 5 || h < 5)
						return null;
					try {
						bitmap = Bitmap.createBitmap(w, h, config);
						break;
					} catch (OutOfMemoryError e) {
						// Each OutOfMemoryError shrinks the scale by 20% and retries until a side
						// drops under 5 px.
						scale *= 0.8f;
					}
				}
				Canvas canvas = new Canvas(bitmap);
				bitmap.eraseColor(-1);
				int[] bnd = new int[] { bitmap.getWidth(), bitmap.getHeight() };
				render.a(page, p, canvas, scale, scale);
				if (BitmapCache.saveBitmap(bitmap, filename, Bitmap.CompressFormat.JPEG))
					return bnd;
			} catch (Throwable e) {
			} finally {
				if (bitmap != null)
					bitmap.recycle();
			}
			return null;
		}
	}

	public static int[] renderPdfFile(String file, float minSize, File filename, Paint p, Bitmap.Config config, float scale) {
		if (Build.VERSION.SDK_INT < 19) return null;
		synchronized (decodeLock) {
			PDDocument pdf = null;
			try {
				Log.d("FreeNote",file);
				pdf = PDDocument.load(new File(file));
				return renderPdfPage(pdf, 0, minSize, filename, p, config, scale);
			} catch (Throwable e) {
				return null;
			} finally {
				if (pdf != null) {
					try {
						pdf.close();
					} catch (Exception ignore) {
					}
				}
			}
		}
	}

	/** 移除所有 delay 任务 */
	public static void removeDelayedTasks() {
		if (instance != null) {
			ThumbnailCache cache = instance;
			synchronized (cacheLock) {
				Iterator<Map.Entry<String, ThumbnailTask>> iter = cache.tasks.entrySet().iterator();
				while (iter.hasNext()) {
					if (iter.next().getValue().kind == 2) iter.remove();
				}
			}
		}
	}

	/** 清空所有任务并释放工作位图。 */
	public static void releaseCache() {
		currentNote = null;
		if (instance != null) {
			ThumbnailCache cache = instance;
			synchronized (cacheLock) {
				cache.tasks.clear();
				cache.queuedKeys.clear();
				cache.paused = false;
			}
			synchronized (bitmapLock) {
				if (cache.workBitmap != null) {
					cache.workBitmap.recycle();
					cache.workBitmap = null;
				}
			}
		}
	}

	/**
	 * Kind 2 needs a current note whose document name matches currentKey, then joins the general
	 * path. Kind 0 is dropped when disabled; a key already in queuedKeys is only moved to the tail
	 * if still pending, so once run it is not queued again until releaseCache.
	 */
	public final void enqueue(ThumbnailTask task) {
		synchronized (cacheLock) {
			if (task.kind == 2) {
				if (currentNote == null)
					return;
				if (AppSettings.currentDocument == null || !AppSettings.currentDocument.noteName.equals(currentKey))
					return;
			} else if (task.kind == 0) {
				if (!enabled)
					return;
				if (queuedKeys.add(task.key)) {
					tasks.put(task.key, task);
					cacheLock.notify();
				} else if (tasks.containsKey(task.key)) {
					tasks.remove(task.key);
					tasks.put(task.key, task); // 移至队尾，提高优先级
				}
				return;
			}
			// put on an existing key keeps its old position, so the entry is removed first to move
			// it to the tail; only new keys notify, since the queue was already non-empty.
			if (tasks.containsKey(task.key)) {
				tasks.remove(task.key);
				tasks.put(task.key, task);
			} else {
				tasks.put(task.key, task);
				cacheLock.notify();
			}
		}
	}

	/**
	 * The worker checks this flag only before taking a task, so a running task still finishes.
	 */
	public final void pause() {
		paused = true;

	}

	public final void resume() {
		synchronized (cacheLock) {
			paused = false;
			cacheLock.notify();
		}
	}
}
