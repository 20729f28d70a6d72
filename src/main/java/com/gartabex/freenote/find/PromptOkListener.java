/*
 * Creates a default note for the day held in widget.selected, saves the store, sets it as the
 * picked note and closes the calendar.
 */
package com.gartabex.freenote.find;

import android.content.DialogInterface;

import com.gartabex.freenote.store.Note;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;

import java.util.Calendar;

/** Makes a new note on the chosen day and opens it. */
final class PromptOkListener implements DialogInterface.OnClickListener {
	private final DateWidget widget;

	PromptOkListener(DateWidget widget) {
		this.widget = widget;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Note note = Settings2.defaultNote(Settings2.prefs.category == 3 ? 3 : 0);
		Calendar c = widget.selected;
		// Packs the day as YYMMDD counted from 2000, with a one-based month: year 2031, month
		// index 10 and day 5 give 31*10000 + 11*100 + 5 = 311105.
		long date = (c.get(Calendar.YEAR) - 2000) * 10000L + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
		NoteStore.setDate(note, date);
		NoteStore.flush(widget);
		Settings2.setPickedId(note.id);
		DateWidget.markLeaving(widget);
		widget.finish();
	}
}
