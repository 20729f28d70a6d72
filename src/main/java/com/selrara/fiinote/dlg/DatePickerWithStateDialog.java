/*
 * A DatePickerDialog that keeps its own copy of the chosen year, month and day. The copy starts
 * from the constructor values and is updated after the superclass handles each change. Month uses
 * the picker's zero-based numbering.
 */
package com.selrara.fiinote.dlg;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

public final class DatePickerWithStateDialog extends DatePickerDialog {
		private int month,day,year;
		public DatePickerWithStateDialog(Context context,OnDateSetListener callBack,int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			this.year = year;
			this.month = monthOfYear;
			this.day = dayOfMonth;
		}
		@Override
		public final void onDateChanged(DatePicker view,int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			this.year = year;
			this.month = month;
			this.day = day;
		};
}
