/*
 * Saves state and tries to open the system developer settings. Any launch exception is swallowed,
 * and the note screen is finished either way.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;
import android.view.View;

final class DevSettingsClickListener implements View.OnClickListener {
	final FiiNote note;
	DevSettingsClickListener(FiiNote note) {
		this.note = note;
	}
	public final void onClick(View view) {
		note.saveState();
		try {
			note.startActivity(new Intent(
					"android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
		} catch (Exception e) {
		}
		note.finish();
	}
}
