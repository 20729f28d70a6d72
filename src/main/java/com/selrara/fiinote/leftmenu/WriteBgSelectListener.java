/*
 * Applies the write background spinner choice: position 1, paper background, turns the automatic
 * write area background on, and position 0 turns it off. If the write session is showing, its
 * icons are then recolored.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

final class WriteBgSelectListener implements AdapterView.OnItemSelectedListener {
	final HandwriteSettingsPanel owner;
	final FiiNote note;

	WriteBgSelectListener(HandwriteSettingsPanel owner, FiiNote note) {
		this.owner = owner;
		this.note = note;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		AppSettings.setAutoWriteAreaBg(position == 1);

		if (this.note instanceof FiiNote) {
			// Icons are refreshed only in view mode 2 with a write session that is showing;
			// otherwise only the setting is saved.
			if ((this.note.viewMode != 2) || (this.note.editor.writeSession == null) || (!this.note.editor.writeSession.isShowing()))
				return;
			this.note.editor.writeSession.updateIconColors();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
