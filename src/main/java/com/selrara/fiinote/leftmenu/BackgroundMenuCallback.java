/*
 * When the background sub-menu reports back through filter, shows the skin layout again with the
 * shared settings opener, builds a fresh PropertiesPanel for the note and returns false.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.commonviews.ViewFilter;
import com.gartabex.freenote.R;

final class BackgroundMenuCallback implements ViewFilter {
	final BackgroundMenuOpenClick parent;

	BackgroundMenuCallback(BackgroundMenuOpenClick parent) {
		this.parent = parent;
	}

	@Override
	public final boolean filter(View view, boolean flag) {
		this.parent.note.scrollView.show(R.layout.nest_menu_skin_layout, false, true, SettingsPanel2.settingsOpener, false);
		new PropertiesPanel(this.parent.note);
		return false;
	}
}
