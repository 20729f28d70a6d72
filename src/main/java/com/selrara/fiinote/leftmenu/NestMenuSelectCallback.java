/*
 * Handles the colour picker's return. If a picker still exists, its colour is saved and applied to
 * the note together with the current font name, style and font colour, and then the picker is
 * cleared. In every case, the skin layout and a new PropertiesPanel are shown again afterwards.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.commonviews.ViewFilter;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class NestMenuSelectCallback implements ViewFilter {
	final NestMenuOpenClick parent;

	NestMenuSelectCallback(NestMenuOpenClick parent) {
		this.parent = parent;
	}

	@Override
	public final boolean filter(View view, boolean flag) {
		// When the picker is already null, nothing is applied and only the skin panel comes back.
		if (this.parent.menu.colorPicker != null) {
			this.parent.menu.colorPicker.save(false);
			FiiNote note = this.parent.note;
			int color = this.parent.menu.colorPicker.getColor();
			String fontName = AppSettings.current.getFontName();
			int fontStyle = AppSettings.current.getFontStyle();
			// The image, its orientation and fill are passed through unchanged; only the colour
			// differs from the current settings.
			NoteDocument.applyFont(note, fontName, color, fontStyle, AppSettings.current.getFontColor(), false);
			this.parent.menu.colorPicker.refreshHueView();
			PropertiesPanel.clearColorPicker(this.parent.menu);
		}

		this.parent.note.scrollView.show(R.layout.nest_menu_skin_layout, false, true, SettingsPanel2.settingsOpener, false);
		new PropertiesPanel(this.parent.note);
		return false;
	}
}
