/*
 * Parameters of one page load as queued by ImageCache.submit and read by LoaderThread.
 */
package com.selrara.fiinote.dispatch;

public final class LoadRequest {
	/**
	 * Set true on creation; submit clears it to cancel, and the worker checks it between steps.
	 */
	public boolean active;
	String text;
	public boolean reuseCache;
	public boolean fitToView;
	int flags;
	/**
	 * The ImageCache sequence value at submit time, compared later to detect newer requests.
	 */
	public int id;
	public int type;
	public String key;
	public String sourceKey;
	public String path;
	public int width;
	long timestamp;
	public PageLoadListener listener;
	/**
	 * Worker branch: 3 reports at once with a null page, 1 decodes one image file, 2 searches for
	 * a page with a picture, and any other value does a normal load.
	 */
	int priority;
	long startTime;
	int height;
	int pageIndex;

	/**
	 * Parameter names differ from ImageCache.submit's; see the mapping there.
	 */
	public LoadRequest(int id, int type, String key, String path, int width, long timestamp, int height, boolean fitToView, String sourceKey, int pageIndex, String text, int flags, boolean reuseCache, PageLoadListener listener, long startTime, int priority) {
		this.id = id;
		this.type = type;
		this.key = key;
		this.path = path;
		this.width = width;
		this.timestamp = timestamp;
		this.height = height;
		this.fitToView = fitToView;
		this.sourceKey = sourceKey;
		this.pageIndex = pageIndex;
		this.text = text;
		this.flags = flags;
		this.reuseCache = reuseCache;
		this.listener = listener;
		this.priority = priority;
		this.active = true;
		this.startTime = startTime;
	}

}
