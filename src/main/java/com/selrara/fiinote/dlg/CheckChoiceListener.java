/*
 * Records each multi-choice tick into the checked array at the item's index, so the array passed
 * in always reflects the current selections.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class CheckChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final boolean[] checked;
	final HolidayPickerClickListener owner;
	CheckChoiceListener(HolidayPickerClickListener owner, boolean[] checked){
		this.owner=owner;
		this.checked=checked;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which, boolean choice) {
		checked[which]=choice;
	}
}
