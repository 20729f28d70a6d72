/*
 * Handles confirming the multi-choice brush dialog. Each checked row clears the custom brush it
 * maps to through selectedBrushes and resets the matching pen view. After that the dialog is
 * cancelled and the save-as dialog is shown, and both steps run even when nothing is checked.
 */
package com.selrara.fiinote.colorpicker;

import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

final class DeleteCheckedClickListener implements View.OnClickListener {
	final ColorPickerPanel picker;
	
	DeleteCheckedClickListener(ColorPickerPanel targetPicker) {
		picker = targetPicker;
	}

	@Override
	public final void onClick(View view) {
		ListView lv = picker.multiChoiceDialog.getListView();
		int checkedCount;
		// getCheckedItemCount exists from API 11, so older platforms count the set entries of the
		// checked-position array instead.
		if (Build.VERSION.SDK_INT >= 11) {
			checkedCount = lv.getCheckedItemCount();
		} else {
			// Count the checked rows by hand on older platforms
			SparseBooleanArray checked = lv.getCheckedItemPositions();
			checkedCount = 0;
			if (checked != null) {
				for (int i = lv.getCount() - 1; i >= 0; --i) {
					if (checked.get(i)) {
						checkedCount++;
					}
				}
			}
		}
		
		if (checkedCount > 0) {
			// Fetch the checked positions as a sparse array
			ListView des = picker.multiChoiceDialog.getListView();
			SparseBooleanArray bwa = des.getCheckedItemPositions();
			for (int i = des.getCount() - 1; i >= 0; --i) {
				if (bwa.get(i)) {
					picker.brushPrefs.setCustomBrush(picker.selectedBrushes[i], -1);
					((PenView) picker.penViews[picker.penViews.length - 5 + picker.selectedBrushes[i]]).setBrush(picker.selectedBrushes[i], 0);
					// If the removed brush is the one in use, meaning its id equals the brush
					// value plus 82, the selection falls back to pen 1.
					if (picker.brushId == picker.selectedBrushes[i] + 82) {
						picker.getPenView(picker.brushId).setSelected(false);
						picker.selectPen(picker.getPenView(1));
					}
				}
			}
			
			bwa.clear();
		}
		
		picker.multiChoiceDialog.cancel();

		picker.showSaveAsDialog();
	}
}
