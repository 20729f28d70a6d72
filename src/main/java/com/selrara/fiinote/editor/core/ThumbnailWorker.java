/*
 * Runs the thumbnail queue forever. Under cacheLock it waits until work is queued and not paused,
 * then takes the newest task; outside the lock it renders according to the task's kind, key or
 * payload and calls execute only when that rendering succeeded. Tasks matching no render case
 * simply execute.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.PageRenderer;
import com.selrara.fiinote.brush.BrushRegistry;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

final class ThumbnailWorker extends Thread {

	final ThumbnailCache cache;

	ThumbnailWorker(ThumbnailCache cache) {
		this.cache = cache;
	}

	public final void run() {
		for (;;) {
			ThumbnailTask task;
			synchronized (ThumbnailCache.cacheLock) {
				while (this.cache.paused || this.cache.tasks.isEmpty()) {
					try {
						ThumbnailCache.cacheLock.wait();
					} catch (Exception e) {
					}
				}
				// 取队尾（最近放入）的任务
				Map.Entry<String, ThumbnailTask> entry = null;
				// Walking to the last entry takes the most recently queued or moved task first.
				Iterator<Map.Entry<String, ThumbnailTask>> iter = this.cache.tasks.entrySet().iterator();
				while (iter.hasNext())
					entry = iter.next();
				task = entry.getValue();
				// Only the map entry is removed; the key stays in queuedKeys.
				this.cache.tasks.remove(task.key);
			}
			try {
				if (task.kind == 2) {
					Context context = ThumbnailCache.currentNote;
					if (context != null) {
						Log.d("FreeNote", "run delay task");
						DisplayMetrics dm = context.getResources().getDisplayMetrics();
						int maxSize = Math.max(dm.widthPixels, dm.heightPixels);
						NoteDocument document = AppSettings.currentDocument;
						// Kind 2 loads the key's bitmap at the larger screen dimension and
						// executes only if that load returns a bitmap.
						if (BitmapCache.INSTANCE.loadCached(task.key, maxSize, AppSettings.getMaxBitmapSize(), document == null ? null : document.noteName, new File(task.key).getName()) != null)
							task.execute();
					}
				} else if (task.key.toLowerCase().endsWith(".pdf")) {
					File ff = new File(task.key);
					File folder = ff.getParentFile();
					// PDFs render page 0 into a sibling thumbnail folder as the PDF's file name
					// plus .jpg; the shorter side is at least 310 px in a folder named port, else
					// 551, since scale 0 leaves minSize in charge.
					int minSize = folder.getName().equals("port") ? 310 : 551;
					File tf = new File(folder + "/thumbnail", ff.getName() + ".jpg");
					if (ThumbnailCache.renderPdfFile(task.key, minSize, tf, ThumbnailCache.thumbPaint, Bitmap.Config.RGB_565, 0.0F) != null)
						task.execute();
				} else if (task.payload != null && task.payload instanceof NoteEntry) {
					NoteDocument document = NoteDocument.loadNote((NoteEntry) task.payload, -1, false);
					if (document != null && !document.encoded) {
						int noteColor = document.getBackgroundColor();
						BrushRegistry.ALT_INSTANCE.eraserTool.eraserPaint.setColor(noteColor);
						// bitmapLock keeps releaseCache from recycling workBitmap while it is
						// drawn and saved; the returned bitmap replaces it for reuse.
						synchronized (ThumbnailCache.bitmapLock) {
							this.cache.workBitmap = PageRenderer.drawThumbnail(null, document, this.cache.workBitmap, noteColor, false, false, Math.max(AppSettings.thumbnailMinSize, (int) (320.0F * AppSettings.density2)));
							if (this.cache.workBitmap == null)
								continue;
							BitmapCache.saveBitmap(this.cache.workBitmap, new File(document.getNoteDir() + "thumbnail.jpg"), null);
						}
						task.execute();
					}
				} else
					task.execute();
			} catch (Throwable err) {
				// Catching every Throwable keeps one failed task from ending the thread.
				err.printStackTrace();
			}
		}
	}
}
