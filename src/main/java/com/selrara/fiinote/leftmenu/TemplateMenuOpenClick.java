/*
 * Replaces the scroll panel with the template layout and registers a TemplateMenuCallback for the
 * way back. It then builds a TemplatePanel for the note on that layout.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class TemplateMenuOpenClick implements View.OnClickListener {
	final PropertiesPanel menu;
	final FiiNote note;

	TemplateMenuOpenClick(PropertiesPanel menu, FiiNote note) {
		this.menu = menu;
		this.note = note;
	}

	@Override
	public final void onClick(View view) {
		this.note.scrollView.show(R.layout.nest_menu_template_layout, false, true, new TemplateMenuCallback(this), false);
		new TemplatePanel(this.note);
	}
}
