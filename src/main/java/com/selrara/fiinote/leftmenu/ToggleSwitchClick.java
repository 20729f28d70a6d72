/*
 * Flips the unlimited-canvas icon, updates the page settings to match and refreshes the template
 * line.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

final class ToggleSwitchClick implements View.OnClickListener {
	final PropertiesPanel menu;
	final FiiNote note;

	ToggleSwitchClick(PropertiesPanel menu, FiiNote note) {
		this.menu = menu;
		this.note = note;
	}

	@Override
	public final void onClick(View view) {
		this.menu.unlimitCanvasIcon.setSelected(!this.menu.unlimitCanvasIcon.isSelected());
		// Turning the option off sets the page width to fontLevel divided by density, so 720 at
		// density 2.0 gives 360. Turning it on stores a zoom computed from fontLevel and sets the
		// width to 0.
		if (!this.menu.unlimitCanvasIcon.isSelected()) {
			AppSettings.current.setPageWidth((int) (this.note.fontLevel / AppSettings.density));
		} else {
			AppSettings.current.setZoom(AppSettings.current.computeZoom(this.note.fontLevel));
			AppSettings.current.setPageWidth(0);
		}

		this.menu.refreshTemplate();
	}
}
