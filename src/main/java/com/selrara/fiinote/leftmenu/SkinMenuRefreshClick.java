package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

/**
 * Reapplies the stored padding setting.
 */
final class SkinMenuRefreshClick implements View.OnClickListener {
	final PropertiesPanel menu;
	final FiiNote note;

	SkinMenuRefreshClick(PropertiesPanel menu, FiiNote note) {
		this.menu = menu;
		this.note = note;
	}

	@Override
	public final void onClick(View view) {
		boolean applied = NoteDocument.applyNoteSettings(
				this.note, AppSettings.current.folder, false);
		// The panel is rebuilt only when applyNoteSettings returns false and the skin layout is still
		// showing.
		if (!applied && this.note.scrollView.getLayoutId() == R.layout.nest_menu_skin_layout) {
			new PropertiesPanel(this.note);
		}

	}
}
