/*
 * Toolbar click handler that asks the checkbox span to select the anchor view's line. On success
 * it posts a scroll to the command bar; otherwise it closes the command bar.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.text.CheckboxSpan;

final class DelayedToolbarClickListener implements View.OnClickListener {

	final FiiNote note; final CheckboxSpan menu; final View anchorView;
	
	DelayedToolbarClickListener(FiiNote note, CheckboxSpan menu, View view) {
		this.note = note; this.menu = menu;
		this.anchorView = view;
	}

	public final void onClick(final View view) {
		
		if (menu.selectLine(anchorView)) {
			// Posting defers the reveal until the current click has been handled.
			view.post(new DelayedLayoutRunnable(this));
		} else {
			note.commandBar.close(0);
		}
	}
}
