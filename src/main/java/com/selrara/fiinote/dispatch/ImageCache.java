/*
 * Singleton that owns one background LoaderThread and feeds it load requests. submit replaces the
 * pending request, cancels the running one when the target differs, and wakes the worker through
 * lock. The worker calls obtainPage, which reuses or parses a NoteDocument and keeps up to three
 * of them in slots. It also calls tryPreloadPicture to decode images into the shared BitmapCache.
 * sequence, loadingTask, pendingTask and the last* fields are shared between the caller thread and
 * the worker.
 */
package com.selrara.fiinote.dispatch;

import android.util.Log;

import com.selrara.fiinote.brush.ImagePen;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.brush.model.TextBlock;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.stroke.BitmapCache;

import java.io.File;

public final class ImageCache {
    private static final ImageCache INSTANCE = new ImageCache();
    /**
     * Passed to BitmapCache.recycleExcept in mode 1 when room has to be made for a new picture.
     */
    public String tag;
	/**
	 * Key being parsed outside the slots lock; submit compares against it to decide whether to
	 * cancel the running load.
	 */
	private String loadingKey;
    private final NoteDocument[] slots = new NoteDocument[3];
    /**
     * lastKey, lastPath and lastFlag let a repeated priority-2 search resume from the page it last
     * reached.
     */
    String lastKey;
    String lastPath;
    boolean lastFlag;
	private final Thread worker;
	/**
	 * Incremented by each submit; a request whose id no longer matches it is stale.
	 */
	int sequence;
    /**
     * loadingTask and pendingTask are swapped under lock; only the worker replaces loadingTask.
     */
    LoadRequest loadingTask;
    LoadRequest pendingTask;
    final Object lock = new Object();
	/**
	 * Cleared by the worker before each preload pass so the purge above six bitmaps runs at most
	 * once per pass.
	 */
	boolean sizeChecked = false;

	private ImageCache() {
		worker = new LoaderThread(this);
		worker.start();
	}

	// 0: picture preloaded, 1: bitmap cache is full, 2: nothing to preload
	final int tryPreloadPicture(Element e, NoteDocument d) {
		// Only an image element (type 9) with a source and a nonzero width and height is
		// considered; anything else returns 2 so the caller keeps scanning.
		if (e.type == 9 && e.type == 9 && ((ImageElement) e).source != null && ((ImageElement) e).width != 0 && ((ImageElement) e).height != 0) {
			File src = ImagePen.findImageFile(d.category, d.noteName, ImageElement.getFilePart(((ImageElement) e).source));
			if (src != null) {
				synchronized(BitmapCache.INSTANCE) {
					if(!sizeChecked) {
						sizeChecked = true;
						// The first call in a pass recycles bitmaps of other notes when more than
						// six are cached.
						if(BitmapCache.INSTANCE.size() > 6) {
							Log.d("FreeNote","destroy pic...");
							BitmapCache.INSTANCE.recycleExcept(d.noteName, 0, null);
						}
					}
					// At six or more, one bitmap must be freed in mode 1; if none can be freed, 1
					// tells the caller to stop.
					if(BitmapCache.INSTANCE.size() >= 6 && !BitmapCache.INSTANCE.recycleExcept(d.noteName, 1, tag))
						return 1;
					Log.d("FreeNote","preread pic");
					BitmapCache.INSTANCE.loadCached(src.getAbsolutePath(), Math.max(AppSettings.bitmapWidthLimit, AppSettings.bitmapHeightLimit), AppSettings.getMaxBitmapSize(), d.noteName, ImageElement.getFilePart(((ImageElement) e).source));
				}
				return 0;
			}
		}
		return 2;
	}

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    /**
     * The first loop returns a cached document only if it has the same note, the same folder and
     * is up to date. Stale copies of the target are cleared. The second loop picks the first empty
     * slot, or else the first slot that holds neither neighbour. With slots A, B, C and neighbours
     * A and B, slot 2 is picked; if no slot qualifies, slot 0 is used.
     */
    final NoteDocument obtainPage(String folderPath, String targetFile, String sourcePath, String nextFile, String prevFile, boolean fitPadding) {
        int slot = 0;
        synchronized(slots) {
            for(int i = 0; i < slots.length; i++) {
                if(slots[i] != null && slots[i].noteName.equals(targetFile)) {
                    if(slots[i].category.equals(folderPath) && slots[i].isUpToDate())
                        return slots[i];
                    slots[i] = null;
                }
            }
            for(int i = 0; i < slots.length; i++) {
                if(slots[i] == null) {
                    slot = i;
                    break;
                }
                if(!slots[i].noteName.equals(nextFile) && !slots[i].noteName.equals(prevFile)) {
                    slot = i;
                    break;
                }
            }
            // A cancelled request returns null before any parsing; loadingTask must already be
            // set, which holds when called from the worker.
            if(!loadingTask.active) {
				return null;
			}
            loadingKey = targetFile;
        }
        NoteDocument doc = new NoteDocument(folderPath, targetFile, sourcePath, null);
		if(!doc.load(loadingTask, fitPadding)) {
			loadingKey = null;
			return null;
		}
        // The parsed document is cached only when its note file exists on disk, but it is returned
        // either way.
        if(new File(doc.getNoteFilePath()).exists()) {
			synchronized(slots) {
				slots[slot] = doc;
			}
		}
		loadingKey = null;
        return doc;
    }

    /**
     * The first argument becomes LoadRequest.type and loadBehavior becomes LoadRequest.priority,
     * which selects the worker branch. expectedVersion becomes width, highlightIndex becomes
     * height, readOnly becomes fitToView, imagePath becomes text and readOnly2 becomes reuseCache.
     */
    public final void submit(int priority, String targetFile, String folderPath, int expectedVersion, long expectedTimestamp, int highlightIndex, boolean readOnly, String sourcePath, int targetPage, String imagePath, int requestFlag, boolean readOnly2, PageLoadListener listener, long startTime, int loadBehavior, String tag) {
        this.tag = tag;
        synchronized(lock) {
            // Text memory is compacted before a listener-driven load, except for behaviours 1 and
            // 3.
            if(listener != null && loadBehavior != 3 && loadBehavior != 1)
                releaseMemory();
            // A request for the note already being parsed leaves that load running. Any other
            // target clears active on the running task and drops the queued one. The nested lock
            // is reentrant.
            if(!targetFile.equals(loadingKey)) {
                synchronized(lock) {
                    if(loadingTask != null)
                        loadingTask.active = false;
                    if(pendingTask != null)
                        pendingTask = null;
                }
            }
            this.pendingTask = new LoadRequest(++sequence, priority, targetFile, folderPath, expectedVersion, expectedTimestamp, highlightIndex, readOnly, sourcePath, targetPage, imagePath, requestFlag, readOnly2, listener, startTime, loadBehavior);
            // Wakes the worker if it is waiting for a request.
            lock.notify();
        }
    }

    public final void evict(String targetFile) {
        synchronized(slots) {
            for(int i = 0; i < slots.length; i++) {
                if(slots[i] != null && slots[i].noteName.equals(targetFile))
                    slots[i] = null;
            }
        }
    }

    /**
     * Read without a lock by ResultHandler and DeliverRunnable to discard results from older
     * requests.
     */
    public final int getSequence() {
        return sequence;
    }

    public final void clearAll() {
        synchronized (slots) {
            for (int i = 0; i < slots.length; i++)
                slots[i] = null;
        }
    }

    /**
     * Compacts the text of every cached document, including top-level text blocks, path labels,
     * and the direct children of groups (one level deep).
     */
    public final void releaseMemory() {
        synchronized(slots) {
            for(int i = 0; i < slots.length; i++) {
                if(slots[i] != null) {
                    NoteDocument d = slots[i];
                    if(d.text != null)
                        d.text.compact();
                    Element element = (Element)d.document.head;
                    while(element != null) {
                        if(element instanceof TextBlock)
                            ((TextBlock)element).compactText();
                        else if(element instanceof PathShape && ((PathShape)element).label != null)
                            ((PathShape)element).label.compactText();
                        else if(element instanceof GroupElement) {
                            for(Element c : ((GroupElement)element).children) {
                                if(c instanceof TextBlock)
                                    ((TextBlock)c).compactText();
                                else if(c instanceof PathShape && ((PathShape)c).label != null)
                                    ((PathShape)c).label.compactText();
                            }
                        }
                        element = (Element)element.next;
                    }
                }
            }
        }
    }
}
