package com.selrara.fiinote.editor;

import android.view.View;

/**
 * A tap on the playback bar's text brings back the full player.
 */
final class ToolbarClickListener2 implements View.OnClickListener {
	final AudioPlayer owner;

	ToolbarClickListener2(AudioPlayer owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.notifyNote();
		owner.inNoteMode = false;
		owner.show();
	}
}
