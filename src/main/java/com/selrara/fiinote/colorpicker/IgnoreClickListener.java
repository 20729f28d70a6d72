/*
 * Dialog button handler whose click runs no code, holding only the picker panel it was built with.
 */
package com.selrara.fiinote.colorpicker;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener {
	final ColorPickerPanel picker;
	
	IgnoreClickListener(ColorPickerPanel targetPicker) {
		picker = targetPicker;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
