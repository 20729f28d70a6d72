/*
 * Opens the panel's colour picker seeded with the current text colour. It passes a
 * NestMenuSelectCallback that applies the chosen colour when the picker returns.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

final class NestMenuOpenClick implements View.OnClickListener {
	final PropertiesPanel menu;
	final FiiNote note;

	NestMenuOpenClick(PropertiesPanel menu, FiiNote note) {
		this.menu = menu;
		this.note = note;
	}

	@Override
	public final void onClick(View view) {
		this.menu.showColorPicker(10, AppSettings.current.getTextColor(), 0, new NestMenuSelectCallback(this));
	}
}
