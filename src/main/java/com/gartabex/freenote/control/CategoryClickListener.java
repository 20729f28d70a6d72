/*
 * Lists the default category followed by the custom ones from the settings. On a pick, it stores
 * the note's new category, saves the note and refreshes the label and the activity's title. With
 * no custom categories set (null), only the default is offered.
 */
package com.gartabex.freenote.control;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.store.Note;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;

/** Picks the category of the note; custom categories have codes from 10. */
final class CategoryClickListener implements View.OnClickListener {
	private final TitleDialog dialog;
	private final TextView view;

	CategoryClickListener(TitleDialog dialog, TextView view) {
		this.dialog = dialog;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		String[] custom = Settings2.prefs.customCategories;
		final int n = custom == null ? 0 : custom.length;
		CharSequence[] items = new CharSequence[n + 1];
		items[0] = Settings2.categoryName(0);
		for (int i = 0; i < n; i++) items[i + 1] = custom[i];
		Note note = NoteStore.state.note;
		// List item i above 0 stands for category 9 + i, so id 11 checks item 2; any id below 10
		// checks the default item 0.
		int checked = note.categoryId >= 10 ? note.categoryId - 9 : 0;
		new AlertDialog.Builder(dialog.getContext()).setSingleChoiceItems(items, checked, (d, which) -> {
			// This is the reverse mapping: item 0 gives 0, item 1 gives 10 and item 2 gives 11.
			note.categoryId = which == 0 ? 0 : which + 9;
			NoteStore.save(note);
			view.setText(Settings2.categoryName(note.categoryId));
			dialog.freeNote.updateTitle();
			d.dismiss();
		}).setCancelable(true).show();
	}
}
