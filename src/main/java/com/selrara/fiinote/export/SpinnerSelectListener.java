/*
 * Spinner listener for a PreviewDialog that rebuilds the preview on every selection; clearing the
 * selection does nothing.
 */
package com.selrara.fiinote.export;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
	final PreviewDialog dialog;

	SpinnerSelectListener(PreviewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		PreviewDialog.updatePreview(dialog, dialog.context, dialog.exporter);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
