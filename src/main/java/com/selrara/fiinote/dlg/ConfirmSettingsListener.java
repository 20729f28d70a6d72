/*
 * Positive-button handler for the calendar settings dialog. It writes four preferences from the
 * dialog's widgets and fields, then asks the screen that opened the dialog to refresh.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckedTextView;
import android.widget.Spinner;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.editor.FiiNote;

final class ConfirmSettingsListener implements DialogInterface.OnClickListener {
	final CheckedTextView checkbox;
	final CalendarDialog dialog;
	final Context context;
	final Spinner spnLanguage;

	ConfirmSettingsListener(CalendarDialog dialog,
			Context context, CheckedTextView checkbox,
			Spinner spnLanguage) {
		this.dialog = dialog;
		this.context = context;
		this.checkbox = checkbox;
		this.spnLanguage = spnLanguage;
	}

	@Override
	public final void onClick(DialogInterface dialog2, int which) {
		// The stored flag is the inverse of the box: a checked box saves 12-hour display as off.
		NotePreferences.setUse12Hour(context, !checkbox.isChecked());
		// The threshold and mode come from fields of the CalendarDialog, not from the widgets
		// passed to the constructor.
		NotePreferences.setThreshold(context, dialog.holidays);
		NotePreferences.setLocaleIndex(context,
				spnLanguage.getSelectedItemPosition());
		NotePreferences.setMode(context, dialog.firstDay);

		// The first matching screen type is refreshed. Any other context keeps the new
		// preferences, but nothing on screen is reloaded.
		if (context instanceof FiiNote) {
			((FiiNote) context).applyCalendarSettings();

		} else if (context instanceof BrowserActivity) {
			((BrowserActivity) context).invalidateList();
		} else if (context instanceof CalendarActivity) {
			((CalendarActivity) context).dayController.reloadItems();
		}

	}
}
