/*
 * OK handler of the holiday multi-choice list: it turns the checked flags into the calendar
 * dialog's holidays value with CommonUtils.toBitmask, shows that value as text in the owner's
 * view, then closes the list.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

import com.selrara.fiinote.util.CommonUtils;

final class MultiChoiceListener implements
		DialogInterface.OnClickListener {
	final HolidayPickerClickListener owner;
	final boolean[] checkedItems;
	
	MultiChoiceListener(HolidayPickerClickListener owner,boolean[] checkedItems) {
		this.owner = owner;
		this.checkedItems = checkedItems;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.calendarDialog.holidays=CommonUtils.toBitmask(checkedItems);
		owner.textView.setText(CommonUtils.bitmaskToString(owner.calendarDialog.holidays));
		dialog.dismiss();
	}
}
