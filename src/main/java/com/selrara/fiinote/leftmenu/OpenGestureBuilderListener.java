/*
 * Starts the gesture builder screen from the note activity.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Intent;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.gesture.GestureBuilderActivity;

final class OpenGestureBuilderListener implements View.OnClickListener {
	final HandwriteSettingsPanel parent;
	final FiiNote note;

	OpenGestureBuilderListener(HandwriteSettingsPanel parent, FiiNote note) {
		this.parent = parent;
		this.note = note;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(this.note, GestureBuilderActivity.class);
		
		// A failure to start the activity is caught and ignored, so the click then has no effect.
		try {
			this.note.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
