/*
 * Dialog click handler that keeps a picker reference and takes no action of its own when pressed.
 */
package com.selrara.fiinote.colorpicker;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final ColorPickerPanel picker;
	
	DismissClickListener(ColorPickerPanel targetPicker) {
		picker = targetPicker;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
