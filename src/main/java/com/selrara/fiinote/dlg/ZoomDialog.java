/*
 * Builds and shows a custom zoom dialog for FiiNote, with a numeric input and an add-to-list
 * toggle. Validation happens in ZoomApplyListener, which styleButtons installs on the OK button
 * after the dialog is shown.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

public final class ZoomDialog {
	public ZoomDialog(FiiNote activity) {
		this.activity = activity;

		View root = ViewInflater.inflate(
				activity, R.layout.dlg_custom_zoom);
		input = (EditText) root.findViewById(R.id.zoom);
		input.setLines(1);
		input.setSingleLine();
		input.setGravity(Gravity.CENTER_VERTICAL);

		addToList = root.findViewById(R.id.set_add_to_list);
		addToListText = root.findViewById(R.id.set_add_to_list_txt);

		ToggleSelectedListener listener = new ToggleSelectedListener(
				this);
		addToList.setOnClickListener(listener);
		addToListText.setOnClickListener(listener);

		// Not cancelable and not closed by outside touches, so the Cancel and OK buttons are the
		// only ways out.
		dialog = new AlertDialog.Builder(activity)
				.setView(root)
				.setCancelable(false)
				.setTitle(R.string.zoom_custom_dialog_title)
				.setNegativeButton(android.R.string.cancel,
						new ZoomDialogClearListener(this))
				.setPositiveButton(android.R.string.ok,
						new ZoomDialogOkListener(this))
				.setOnCancelListener(new ZoomDialogCancelListener(this))
				.create();

		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setSoftInputMode(5);

	}

	/**
	 * Created once in the constructor, so repeated show() calls reuse the same dialog and input.
	 */
	protected AlertDialog dialog;

	View addToList, addToListText;
	EditText input;
	FiiNote activity;

	/**
	 * On API 8 and above, styling waits for the show listener. Older versions style right after
	 * show(), once the AlertDialog has built its buttons.
	 */
	public final void show() {

		if (Build.VERSION.SDK_INT >= 8) {

			final ZoomDialogShowListener listener = new ZoomDialogShowListener(
					this);
			dialog.setOnShowListener(listener);
		}
		dialog.show();
		if (Build.VERSION.SDK_INT < 8) {
			styleButtons();
		}
	}

	/**
	 * Must run after the dialog is shown, or the positive button is null. Replacing the OK click
	 * listener stops the automatic dismiss, so invalid input keeps the dialog open.
	 */
	final void styleButtons() {
		DialogUtils.styleDialogButtons(dialog);
		Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		okButton.setOnClickListener(new ZoomApplyListener(this));
	}
}
