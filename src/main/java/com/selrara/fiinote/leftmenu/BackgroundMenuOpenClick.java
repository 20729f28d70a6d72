/*
 * Swaps the scroll panel to the background layout and registers a BackgroundMenuCallback that
 * leads back to the skin panel. It then builds a BackgroundMenu for the note on that layout.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class BackgroundMenuOpenClick implements View.OnClickListener {
	final PropertiesPanel menu;
	final FiiNote note;

	BackgroundMenuOpenClick(PropertiesPanel menu, FiiNote note) {
		this.menu = menu;
		this.note = note;
	}

	@Override
	public final void onClick(View view) {
		this.note.scrollView.show(R.layout.nest_menu_bg_layout, false, true, new BackgroundMenuCallback(this), false);
		new BackgroundMenu(this.note);
	}
}
