/*
 * On click, hides both the command bar and the scroll view of the note screen.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class DismissPanelsClickListener implements View.OnClickListener {

	final FiiNote note;

	DismissPanelsClickListener(FiiNote note) {
		this.note = note;
	}

	public final void onClick(View view) {
		note.commandBar.hide();
		note.scrollView.hide();
	}
}
