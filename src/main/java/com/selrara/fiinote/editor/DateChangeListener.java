/*
 * Applies a date picked in a date picker to the current page, compared against the date the picker
 * was opened with.
 */
package com.selrara.fiinote.editor;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.selrara.fiinote.config.NoteRegistry;

final class DateChangeListener implements DatePickerDialog.OnDateSetListener {

	final FiiNote note; final int year,month,day;
	DateChangeListener(FiiNote note, int year, int month, int day) {
		this.note = note; 
		this.year = year;
		this.month = month;
		this.day = day;
	}
	public final void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		
		// Confirming the unchanged date returns at once, so nothing is written or redrawn.
		if (year == this.year && monthOfYear == this.month && dayOfMonth == this.day)
			return;
		
		// A false result from the registry stops here, leaving the page and title as they were.
		if (!NoteRegistry.setPageDate(this.note, year, monthOfYear, dayOfMonth)) 
			return;
		
		// The page is refreshed first, then the title, then the edit view is redrawn so the new
		// date shows.
		note.refreshPage(0, true);
		this.note.updateTitle();
		
		this.note.editView.invalidate();
	}
}
