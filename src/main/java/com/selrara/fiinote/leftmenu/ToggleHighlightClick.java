/*
 * Flips the hide-template icon and copies its state into AppSettings.current.externalAttachments.
 * The settings are marked dirty and the editor layout is reset only when the value actually
 * changes.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

/**
 * Toggles hiding the template of the current note.
 */
final class ToggleHighlightClick implements View.OnClickListener {
	final PropertiesPanel menu;
	final FiiNote note;

	ToggleHighlightClick(PropertiesPanel menu, FiiNote note) {
		this.menu = menu;
		this.note = note;
	}

	@Override
	public final void onClick(View view) {
		this.menu.hideTemplateIcon
				.setSelected(!this.menu.hideTemplateIcon.isSelected());
		FiiNote host = this.note;
		boolean selected = this.menu.hideTemplateIcon.isSelected();
		// When the icon and the stored flag already agree after the flip, both the dirty mark and
		// the layout reset are skipped.
		if (AppSettings.current.externalAttachments != selected) {
			AppSettings.current.externalAttachments = selected;
			AppSettings.current.dirty = true;
			host.editor.resetLayout();
		}

	}
}
