package com.selrara.fiinote.editor;

/**
 * Reads the recorder's time and size every second while it records and shows them in the bar.
 */
final class StatusPollRunnable implements Runnable {
	final VoiceRecorder owner;

	StatusPollRunnable(VoiceRecorder owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.service == null) {
			return;
		}
		try {
			if (!owner.service.isRecording()) {
				owner.syncWithService();
				return;
			}
			owner.recordTime = owner.service.getRecorderTime();
			owner.silentTime = owner.service.getSilentTime();
			owner.fileSize = owner.service.getFileSize();
			owner.level = owner.service.getRondomDb();
			owner.updateNotification(owner.level < owner.db, true, false);
			if (owner.seekBar != null && owner.seekBarShown) {
				owner.seekBar.invalidate();
			}
			owner.handler.postDelayed(this, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
