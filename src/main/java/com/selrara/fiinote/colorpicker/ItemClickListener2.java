/*
 * List item click handler that keeps a picker reference and does nothing when any row, at any
 * position, is clicked.
 */
package com.selrara.fiinote.colorpicker;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener2 implements AdapterView.OnItemClickListener {
	final ColorPickerPanel picker;
	
	ItemClickListener2(ColorPickerPanel targetPicker) {
		picker = targetPicker;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
	}
}
