/*
 * Worker loop that takes the latest request from ImageCache, runs the branch picked by its
 * priority, and reports to the request's listener. A normal load finds the neighbouring pages,
 * gets the page through obtainPage, and lays out some handwriting spans. It may then publish the
 * page to AppSettings, preload one picture, and for priority 0 warm both neighbours into the
 * cache. Between steps it checks loadingTask.active so a newer submit stops the work early. Any
 * Throwable is printed and the loop continues.
 */
package com.selrara.fiinote.dispatch;

import android.text.style.ReplacementSpan;
import android.util.Log;

import com.selrara.fiinote.brush.ImagePen;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.CharStyle;
import com.selrara.fiinote.text.WriteSpan;

import java.io.File;

final class LoaderThread extends Thread {
	final ImageCache owner;

	LoaderThread(ImageCache owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		while(true) {
			synchronized(owner.lock) {
				// With nothing pending the thread waits on lock until submit notifies, then
				// re-checks.
				if(owner.pendingTask == null) {
					try {
						owner.lock.wait();
					} catch(Exception e) {
					}
					continue;
				}
				owner.loadingTask = owner.pendingTask;
				owner.pendingTask = null;
			}
			try {
				if(owner.loadingTask.priority == 3) {
					if(owner.loadingTask.listener != null)
						owner.loadingTask.listener.onLoaded(owner.loadingTask, null, 0);
				} else if(owner.loadingTask.priority == 1) {
					boolean fanPre = false;
					{
						// Priority 1 looks up the image file named by text; a missing file or an
						// existing entry in pages skips decoding.
						File src = ImagePen.findImageFile(owner.loadingTask.path, owner.loadingTask.key, owner.loadingTask.text);
						if(src == null)
							fanPre = true;
						else synchronized(BitmapCache.INSTANCE) {
							if(BitmapCache.INSTANCE.pages.get(owner.loadingTask.text) != null)
								fanPre = true;
							if(!fanPre) {
								// Above six cached bitmaps, other notes' bitmaps are recycled; at
								// exactly six, one is freed in mode 1.
								if(BitmapCache.INSTANCE.size() > 6) {
									Log.d("FreeNote","destroy pic...");
									BitmapCache.INSTANCE.recycleExcept(owner.loadingTask.key, 0, null);
								} else if(BitmapCache.INSTANCE.size() == 6)
									BitmapCache.INSTANCE.recycleExcept(owner.loadingTask.key, 1, owner.tag);
							}
						}
						if(!fanPre) {
							CachedBitmap pic = BitmapCache.decodeFile(src, Math.max(AppSettings.bitmapWidthLimit, AppSettings.bitmapHeightLimit), AppSettings.getMaxBitmapSize(), 1);
							if(pic != null) {
								pic.pageId = owner.loadingTask.key;
								synchronized(BitmapCache.INSTANCE) {
									// A bitmap already stored under the same name is recycled when
									// it is replaced.
									CachedBitmap b = BitmapCache.INSTANCE.pages.put(owner.loadingTask.text, pic);
									if(b != null)
										b.bitmap.recycle();
								}
							}
						}
					}
				} else {
					load: {
						String origKey = owner.loadingTask.key;
						// A repeated priority-2 request for the same key with the same reuseCache
						// flag resumes from lastPath. Any other request resets lastKey.
						if(owner.loadingTask.priority == 2) {
							if(owner.lastKey == null || !owner.lastKey.equals(owner.loadingTask.key) || owner.lastFlag != owner.loadingTask.reuseCache)
								owner.lastKey = null;
							else
								owner.loadingTask.key = owner.lastPath;
							owner.lastFlag = owner.loadingTask.reuseCache;
						} else
							owner.lastKey = null;
						String prevFile,prevName,prevPath;
						String nextFile,nextName,nextPath;
						NoteDocument page;
						NoteRegistry.stripSection(AppSettings.currentFolder);
						NotebookManager dir = NoteRegistry.storeOf(owner.loadingTask.path);
						while(true) {
							{
								// findPage's result is stored as prev* and findPrevPage's as
								// next*; the names are passed to obtainPage so their slots are
								// kept.
								NoteEntry entry = dir.findPage(owner.loadingTask.key, false, 1);
								if(entry == null) {
									prevName = null;
									prevPath = null;
									prevFile = null;
								} else {
									prevName = entry.fileName;
									prevPath = entry.title;
									prevFile = entry.folder;
								}
							}
							{
								NoteEntry entry = dir.findPrevPage(owner.loadingTask.key, false, 1);
								if(entry == null) {
									nextName = null;
									nextPath = null;
									nextFile = null;
								} else {
									nextName = entry.fileName;
									nextPath = entry.title;
									nextFile = entry.folder;
								}
							}
							page = owner.obtainPage(owner.loadingTask.path, owner.loadingTask.key, owner.loadingTask.sourceKey, nextName, prevName, owner.loadingTask.fitToView);
							// A cancelled request stops here without calling the listener.
							if(!owner.loadingTask.active)
								break load;
							if(page == null) {
								if(owner.loadingTask.listener != null) {
									owner.loadingTask.key = origKey;
									long t = System.currentTimeMillis() - owner.loadingTask.startTime;
									// Elapsed milliseconds are clamped to int. enqueue passes
									// startTime 0, so t is the current epoch time, which exceeds
									// Integer.MAX_VALUE and is reported as that value.
									owner.loadingTask.listener.onFailed(owner.loadingTask, t > 2147483647L ? Integer.MAX_VALUE : (int)t);
								}
								break load;
							}
							// Only priority 2 keeps searching; other priorities use the first page
							// found.
							if(owner.loadingTask.priority != 2)
								break;
							// skip pages that have no picture or attachment to show
							Element element = (Element)page.document.head;
							boolean prefetched = false;
							while(element != null) {
								Element target = element;
								if(element.type == 60)
									target = ((GroupElement)element).findImage();
								// A page qualifies if it has an image element, direct or found
								// inside a type-60 group, with a source, nonzero bounds and an
								// existing file.
								if(target != null && target.type == 9 && ((ImageElement) target).source != null && ((ImageElement) target).width != 0 && target.bounds.width() != 0 && target.bounds.height() != 0) {
									File src = ((ImageElement) target).getFile(page);
									if(src.exists()) {
										prefetched = true;
										break;
									}
								}
								element = (Element)element.next;
							}
							if(!prefetched) {
								// Failing that, an attachment span whose file exists also
								// qualifies.
								if(page.text != null) {
									AttachmentSpan spans[] = page.text.getSpans(0, page.text.length(), AttachmentSpan.class);
									for(int i = 0; i < spans.length; i++) {
										File src = spans[i].getFile(page);
										if(src != null && src.exists()) {
											prefetched = true;
											break;
										}
									}
									if(prefetched)
										break;
								}
								NoteEntry entry;
								// reuseCache selects the search direction. The step is recorded in
								// lastKey and lastPath so the next request can resume from it.
								if(owner.loadingTask.reuseCache)
									entry = dir.findPrevPage(owner.loadingTask.key, true, 1);
								else
									entry = dir.findPage(owner.loadingTask.key, true, 1);
								if(entry != null) {
									owner.lastKey = origKey;
									owner.lastPath = owner.loadingTask.key = entry.fileName;
									owner.loadingTask.path = entry.folder;
									continue;
								}
								// No further page: the listener gets onFailed with the original
								// key restored.
								if(owner.loadingTask.listener != null) {
									owner.loadingTask.key = origKey;
									long t = System.currentTimeMillis() - owner.loadingTask.startTime;
									owner.loadingTask.listener.onFailed(owner.loadingTask, t > 2147483647L ? Integer.MAX_VALUE : (int)t);
								}
								break load;
							}
							break;
						}
						if(owner.loadingTask.active) {
							int layoutId = page.getLayoutId(owner.loadingTask.type);
							if(owner.loadingTask.priority != 2) {
								if(owner.loadingTask.fitToView) {
									// With fitToView set, the request's timestamp and height
									// become the page date and priority; a positive priority sets
									// an indent of 75.
									page.date = owner.loadingTask.timestamp;
									page.priority = owner.loadingTask.height;
									if(page.priority > 0)
										page.priorityIndent = 75;
								}
								page.version = owner.loadingTask.width;
								// Layout runs when a listener waits or the shared line cache
								// already uses this layout. Without a listener at most 20 fitting
								// spans are laid out, with one at most 200. Layout stops early
								// when layoutNode returns false.
								if(owner.loadingTask.listener != null || LineBitmapCache.getInstance().zoomPercent == layoutId) {
									LineBitmapCache.getInstance().setZoom(null, layoutId);
									if(!owner.loadingTask.active)
										break load;
									if(page.text != null && page.text.length() > 0) {
										float scale = page.getScale(owner.loadingTask.type);
										ReplacementSpan[] spans = page.text.getSpans(0, page.text.length(), ReplacementSpan.class);
										int rendered = 0;
										CharStyle first = null;
										for(ReplacementSpan span : spans) {
											if(!owner.loadingTask.active)
												break load;
											if(span instanceof WriteSpan) {
												((WriteSpan) span).style.run.rescale(scale);
												if(LineBitmapCache.getInstance().fitsInBuffer(((WriteSpan) span).style)) {
													rendered++;
													if(rendered > (owner.loadingTask.listener == null ? 20 : 200))
														break;
													if(first == null)
														first = ((WriteSpan) span).style;
													if(!LineBitmapCache.getInstance().layoutNode(((WriteSpan) span).style, page.getLineWidth(), first))
														break;
												}
											}
										}
									}
								}
								// Only the newest background load may publish itself as the
								// page the sliding preview asked for.
								if(owner.loadingTask.listener == null && owner.sequence == owner.loadingTask.id) {
									// The page is published only if the previewed name still
									// equals origKey. It is re-read after the write and cleared if
									// it changed in between.
									String cur = AppSettings.lastPageName;
									if(cur != null && cur.equals(origKey)) {
										AppSettings.displayDoc = page;
										// the previewed page may have changed meanwhile
										if(!cur.equals(AppSettings.lastPageName))
											AppSettings.displayDoc = null;
									}
								}
								// tryPreloadPicture returns 0 after one picture, so each pass
								// preloads at most one picture or stops once the cache is full.
								owner.sizeChecked = false;
								for(Element element = (Element)page.document.head; element != null; element = (Element)element.next) {
									if(!owner.loadingTask.active)
										break load;
									if(2 != owner.tryPreloadPicture(element, page))
										break;
								}
							} else {
								if(owner.loadingTask.listener != null)
									LineBitmapCache.getInstance().setZoom(null, layoutId);
								owner.sizeChecked = false;
								if(owner.loadingTask.reuseCache) {
									// With reuseCache the scan starts from the last element,
									// matching the search direction used above.
									for(Element element = (Element)page.document.tail; element != null; element = (Element)element.prev) {
										if(!owner.loadingTask.active)
											break load;
										if(2 != owner.tryPreloadPicture(element, page))
											break;
									}
								} else {
									for(Element element = (Element)page.document.head; element != null; element = (Element)element.next) {
										if(!owner.loadingTask.active)
											break load;
										if(2 != owner.tryPreloadPicture(element, page))
											break;
									}
								}
								// Same publish-and-recheck pattern as above, using pendingKey and
								// loadedNote.
								if(owner.loadingTask.listener == null && owner.sequence == owner.loadingTask.id) {
									String cur = AppSettings.pendingKey;
									if(cur != null && cur.equals(origKey)) {
										AppSettings.loadedNote = page;
										// the previewed page may have changed meanwhile
										if(!cur.equals(AppSettings.pendingKey))
											AppSettings.loadedNote = null;
									}
								}
							}
							if(owner.loadingTask.listener != null) {
								long t = System.currentTimeMillis() - owner.loadingTask.startTime;
								owner.loadingTask.listener.onLoaded(owner.loadingTask, page, t > 2147483647L ? Integer.MAX_VALUE : (int)t);
								// For priority 0 each neighbour is parsed into the cache. The
								// current page and the other neighbour are passed as that
								// neighbour's neighbours so their slots are kept.
								if(owner.loadingTask.priority == 0) {
									// warm up the neighbouring pages
									if(nextName != null) {
										owner.obtainPage(nextFile, nextName, nextPath, owner.loadingTask.key, prevName, false);
										if(!owner.loadingTask.active)
											break load;
									}
									if(prevName != null)
										owner.obtainPage(prevFile, prevName, prevPath, owner.loadingTask.key, nextName, false);
								}
							}
						}
					}
				}
		   } catch(Throwable e) {
			   e.printStackTrace();
		   }
		}
	}
}
