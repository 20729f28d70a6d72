/*
 * Flips the invert icon and applies its new state to the note through applyInvert. It rebuilds the
 * properties panel only while the skin layout is still the one shown.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

final class ToggleFlagClick implements View.OnClickListener {
	final PropertiesPanel menu;
	final FiiNote note;

	ToggleFlagClick(PropertiesPanel menu, FiiNote note) {
		this.menu = menu;
		this.note = note;
	}

	@Override
	public final void onClick(View view) {
		this.menu.invertIcon.setSelected(!this.menu.invertIcon.isSelected());
		// The cast requires the note to be an EditorHost at runtime.
		NoteDocument.applyInvert((EditorHost) this.note, this.menu.invertIcon.isSelected(), false);
		if (this.note.scrollView.getLayoutId() == R.layout.nest_menu_skin_layout) {
			new PropertiesPanel(this.note);
		}

	}
}
