package com.selrara.fiinote.commonviews;

/**
 * Run when the guide has been closed at once: the editor refreshes.
 */
final class NoteRefreshRunnable implements Runnable {
	final TextScaleGuide guide;

	NoteRefreshRunnable(TextScaleGuide guide) {
		this.guide = guide;
	}

	@Override
	public final void run() {
		((Refreshable) guide.activity).refresh2();
	}
}
