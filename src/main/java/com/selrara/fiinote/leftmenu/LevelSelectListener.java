/*
 * Spinner listener that saves the chosen paper index and, in the note editor, asks the note view
 * to redraw.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

final class LevelSelectListener implements AdapterView.OnItemSelectedListener {
	final SettingsPanel panel;
	final Activity context;

	LevelSelectListener(SettingsPanel panel, Activity act) {
		this.panel = panel;
		this.context = act;
	}

	@Override
	public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		if (context instanceof FiiNote) {
			((FiiNote) context).noteView.invalidate();
		}
		// The spinner position is saved directly as the paper index, with no mapping, so spinner
		// order and index order are the same.
		AppSettings.setPaperIndex(position);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> adapterView) {
	}
}
