/*
 * Saves state and hands off from the note screen to the calendar screen, recording the way back on
 * the navigation stack and optionally passing a date.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.NavigationHelper;

final class OpenCalendarRunnable implements Runnable {
	
	final FiiNote note; final boolean animate;
	final int year,month,day;
	OpenCalendarRunnable(FiiNote note, boolean animate,int year,int month,int day) {
		this.note = note;
		this.animate = animate;
		this.year = year;
		this.month = month;
		this.day = day;
	}
	
	public final void run() {
		
		note.saveState();
		// animate chooses between resetting the stack with a null entry and pushing an intent that
		// reopens this screen.
		if(animate) {
			NavigationHelper.reset();

			NavigationHelper.push(null,
					4, 3);
		} else {
			Intent intent = new Intent(note, FiiNote.class);
			intent.putExtra("RUN_SELF", true);
			NavigationHelper.push(intent,
					1, 3);
		}
		Intent intent = new Intent(note, CalendarActivity.class);
		// A year of -1 sends no date extras at all; month and day go only with a real year.
		if (year != -1) {
			intent.putExtra("YEAR", year);
			intent.putExtra("MONTH", month);
			intent.putExtra("DATE", day);
		}
		note.startActivity(intent);
		note.finish();
	}
}
