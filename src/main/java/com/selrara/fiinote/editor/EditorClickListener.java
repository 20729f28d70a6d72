/*
 * Click handler that stops the audio player it was created with.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class EditorClickListener implements View.OnClickListener {
	final AudioPlayer owner;
	EditorClickListener(AudioPlayer owner) {
		this.owner = owner;
	}
	public final void onClick(View v) {
		owner.stop();
	}
}
