/*
 * View click handler that inverts the checked state of the CheckedTextView it was built with,
 * whichever view the handler is attached to.
 */
package com.selrara.fiinote.dlg;

import android.view.View;
import android.widget.CheckedTextView;

final class CheckToggleListener2 implements View.OnClickListener {
	final CheckedTextView checkbox;
	final CalendarDialog dialog;

	CheckToggleListener2(CalendarDialog dialog,
			CheckedTextView checkbox) {
		this.dialog = dialog;
		this.checkbox = checkbox;
	}

	@Override
	public final void onClick(View v) {
		checkbox.setChecked(!checkbox.isChecked());
	}
}
