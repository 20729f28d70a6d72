/*
 * Handles the zoom dialog's OK button. It parses the typed percentage and applies it as the editor
 * zoom, optionally saving it as a default zoom.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class ZoomApplyListener implements View.OnClickListener {
	final ZoomDialog zoomDialog;

	ZoomApplyListener(ZoomDialog dialog) {
		zoomDialog = dialog;
	}

	@Override
	public final void onClick(View v) {

		String val = zoomDialog.input.getText().toString().trim();
		int value;
		try {
			// Empty or non-numeric input shows the same range error and keeps the dialog open.
			value = Integer.parseInt(val);
		} catch (Exception e) {
			zoomDialog.input.setError(String.format(
					zoomDialog.activity
							.getString(R.string.zoom_custom_dialog_error_range_text),
					10, 2500));
			return;
		}
		// The range is 10 to 2500 inclusive. For example, 150 becomes zoom 1.5, while 5 or 3000
		// shows the error and keeps the dialog open.
		if (value < 10 || value > 2500) {
			zoomDialog.input.setError(String.format(
					zoomDialog.activity
							.getString(R.string.zoom_custom_dialog_error_range_text),
					10, 2500));
		} else {
			zoomDialog.activity.zoomChanged = true;
			zoomDialog.activity.editor.zoom = value / 100.0f;

			zoomDialog.activity.editor.zoomScrollTo(zoomDialog.activity.editor.zoom, 0, 0);
			zoomDialog.activity.editor.selectionHandles.resetFade();

			zoomDialog.activity.onZoomChanged();
			if (zoomDialog.addToList.isSelected()) {
				AppSettings.addDefaultZoom(value);
			}
			CommonUtils.hideKeyboard(zoomDialog.input);
			// The dialog is dismissed only here, because this listener replaces the button's
			// built-in click handling.
			zoomDialog.dialog.dismiss();
		}
	}
}
