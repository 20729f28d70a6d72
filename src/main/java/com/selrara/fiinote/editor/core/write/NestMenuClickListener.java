/*
 * On click, opens the nested handwriting menu layout in the owner's scroll view, then constructs a
 * HandwriteSettingsPanel for the note without keeping a reference to it.
 */
package com.selrara.fiinote.editor.core.write;

import android.view.View;

import com.selrara.fiinote.leftmenu.HandwriteSettingsPanel;
import com.gartabex.freenote.R;

final class NestMenuClickListener implements View.OnClickListener {
	final HandwritingPad owner;

	NestMenuClickListener(HandwritingPad pad) {
		owner = pad;
	}

	@Override
	public final void onClick(View btn) {
		owner.fiiNote.scrollView.showMenu(R.layout.nest_menu_write_layout, true, true, null, false);
		new HandwriteSettingsPanel(owner.fiiNote);
	}
}
