/*
 * Show listener that asks the picker to set up its multi-choice dialog every time the dialog is
 * shown.
 */
package com.selrara.fiinote.colorpicker;

import android.content.DialogInterface;

final class DialogShowListener implements DialogInterface.OnShowListener {
	final ColorPickerPanel picker;
	
	DialogShowListener(ColorPickerPanel targetPicker) {
		picker = targetPicker;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		picker.setupMultiChoiceDialog();
	}
}
