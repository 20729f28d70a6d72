package com.selrara.fiinote.editor;

import android.view.View;

/**
 * The play/pause button of the playback bar shown over the note.
 */
final class FileListClickListener implements View.OnClickListener {
	final AudioPlayer owner;

	FileListClickListener(AudioPlayer owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.togglePlayPause();
	}
}
