package com.selrara.fiinote.commonviews;

/**
 * Run when the guide has been swiped away: the editor refreshes.
 */
final class NoteRefreshTask implements Runnable {
	final TextScaleGuide guide;

	NoteRefreshTask(TextScaleGuide guide) {
		this.guide = guide;
	}

	@Override
	public final void run() {
		guide.typeHandler.removeMessages(1);
		((Refreshable) guide.activity).refresh2();
	}
}
