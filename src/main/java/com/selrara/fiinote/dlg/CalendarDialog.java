/*
 * Builds a calendar settings dialog with a date-format spinner, a first-day-of-week label, a
 * holidays label and a 24-hour check, each seeded from NotePreferences. The dialog itself writes
 * nothing back to NotePreferences. It hands itself and its views to click listeners. The firstDay
 * and holidays fields are package-private, so this state stays on the dialog while it is open.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class CalendarDialog {
	private final AlertDialog dialog;
	/**
	 * Weekday index into AppSettings.weekdayNames, seeded from NotePreferences.mode. It must lie
	 * within that array's bounds or the label lookup throws.
	 */
	int firstDay;
	/**
	 * Holiday bitmask seeded from NotePreferences.threshold and shown as text through
	 * CommonUtils.bitmaskToString.
	 */
	int holidays;

	public CalendarDialog(final Context context) {
		View view = ViewInflater.inflate(context, R.layout.dlg_calendar);
		Spinner spinner = (Spinner)view.findViewById(R.id.date_format);
		ListItemArrayAdapter<String> adap = new ListItemArrayAdapter<String>
		(context, R.layout.spinner_list_item,
				android.R.id.text1, context.getResources().getStringArray(R.array.date_list));
				spinner.setAdapter(adap);
				spinner.setSelection(NotePreferences.getInstance().localeIndex);
				
				TextView firstDayText = (TextView)view.findViewById(R.id.first_day);
				firstDay = NotePreferences.getInstance().mode;
				firstDayText.setText(AppSettings.weekdayNames[firstDay]);
				
				firstDayText.setOnClickListener(new FirstDayClickListener(this, context, firstDayText));
				
				TextView holidaysText = (TextView)view.findViewById(R.id.holidays_);
				holidays = NotePreferences.getInstance().threshold;
				holidaysText.setText(CommonUtils.bitmaskToString(holidays));
				holidaysText.setOnClickListener(new HolidayPickerClickListener(this, context, holidaysText));
				
				CheckedTextView cb = (CheckedTextView)view.findViewById(R.id._24hour);
				// Checked means 24-hour, so the check is the inverse of use12Hour.
				cb.setChecked(!NotePreferences.getInstance().use12Hour);
				cb.setOnClickListener(new CheckToggleListener2(this, cb));

				View title = ViewInflater.inflate(context, R.layout.dlg_move_to_title);
				((TextView)title.findViewById(R.id.title)).setText(R.string.calendar);
				// Set to GONE rather than INVISIBLE, so the shared title takes no space for the
				// unused button.
				title.findViewById(R.id.right_btn).setVisibility(View.GONE);

				dialog = new AlertDialog.Builder(context).setCustomTitle(title).setView(view).setCancelable(true)
						.setPositiveButton(android.R.string.ok, new ConfirmSettingsListener(this, context, cb, spinner))
						.setNegativeButton(android.R.string.cancel, new NoOpClickListener3(this))
						.create();		
	}

	public final void show() { dialog.show(); }
}
