package com.selrara.fiinote.editor;

/**
 * Runs when a shared shop link has been looked up; the share is then done.
 */
final class ShareRefreshRunnable implements Runnable {
	final ShareIn share;

	ShareRefreshRunnable(ShareIn share) {
		this.share = share;
	}

	@Override
	public final void run() {
		share.finish();
	}
}
