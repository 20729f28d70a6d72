/*
 * Dialog click handler that cancels the dialog whatever button index is passed, keeping a
 * reference to the picker panel.
 */
package com.selrara.fiinote.colorpicker;

import android.content.DialogInterface;

final class CancelClickListener2 implements DialogInterface.OnClickListener {
	final ColorPickerPanel picker;
	
	CancelClickListener2(ColorPickerPanel targetPicker) {
		picker = targetPicker;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
