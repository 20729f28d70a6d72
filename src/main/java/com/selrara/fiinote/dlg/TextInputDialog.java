/*
 * Builds a text-entry dialog with an optional message, an edit field with a set number of lines,
 * and up to three buttons, all driven by an InputCallback. The callback fills the layout before
 * the dialog is built. The button listeners route OK to onSave, the neutral button to onReset, and
 * Cancel to onCancel; a back-key cancel also reaches onCancel when the dialog is cancelable.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

public final class TextInputDialog {
	protected AlertDialog dialog;

	public TextInputDialog(Context context, String title, int param,
			int editLines, String deleteLabel,
			String saveLabel, InputCallback callback) {
		// The byte argument only selects the private overload, which fills in the defaults.
		this(context, title, param, editLines, deleteLabel, saveLabel, callback, (byte)0);
	}
	private TextInputDialog(Context context, String title, int param,
			int editLines, String deleteLabel,
			String saveLabel, InputCallback callback, byte unused){
		// Defaults are the system Cancel label, a dialog that cannot be cancelled by the back key,
		// and the keyboard shown. This call reaches the public constructor that takes a message
		// resource id.
		this(context, title, param, editLines, deleteLabel, saveLabel, null, false, callback, true);
	}

	public TextInputDialog(Context context, String title, int param,
			int editLines, String deleteLabel,
			String saveLabel, String negative, boolean cancelable, InputCallback callback, boolean showSoftInput) {
		// A message id of 0 means no message; any other id is loaded as a string.
		this(context, title, param == 0 ? null : context.getString(param),
				editLines, deleteLabel, saveLabel, negative, cancelable, callback, showSoftInput);
	}

	private TextInputDialog(Context context, String title,
			CharSequence param, int editLines, String deleteLabel,
			String saveLabel, String negative, boolean cancelable, InputCallback callback, boolean showSoftInput) {
		View view = ViewInflater.inflate(context, R.layout.text);
		if(param == null)
			((TextView)view.findViewById(R.id.content)).setVisibility(View.GONE);
		else
			((TextView)view.findViewById(R.id.content)).setText(param);
		EditText editText = (EditText) view.findViewById(R.id.editValue);
		editText.setLines(editLines);
		// A single line also centres the text vertically and keeps it from wrapping onto new
		// lines.
		if(editLines == 1){
			editText.setGravity(Gravity.CENTER_VERTICAL);
			editText.setSingleLine();
		}

		View titleView = ViewInflater.inflate(context, R.layout.dlg_move_to_title);

		((TextView) titleView.findViewById(R.id.title)).setText(title);
		Button rightBtn = (Button) titleView.findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.GONE);

		// Called before the builder so the callback can fill the edit field first, as
		// TextInputCallbacks does.
		callback.onInit(view);

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setView(view)
				.setCancelable(cancelable)
				.setCustomTitle(titleView)
				.setNegativeButton(negative == null ? context.getString(android.R.string.cancel) : negative, new InputNegativeListener(this, editText))
				.setPositiveButton(saveLabel,
						new InputOkListener(this, editText, callback, view))
				.setOnCancelListener(new InputCancelListener(this, callback,
						view));

		// The neutral button exists only when a delete label is given.
		if (deleteLabel != null) {
			builder.setNeutralButton(deleteLabel,
					new InputNeutralListener(this, editText, callback, view));
		}

		dialog = builder.create();

		if(showSoftInput)
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public void show(){
		// setOnShowListener exists only from API level 8. On older releases, the buttons are
		// styled right after show(), once they exist.
		if (Build.VERSION.SDK_INT >= 8) {
			dialog.setOnShowListener(new InputShowListener(this));
		}
		
		dialog.show();
		
		if (Build.VERSION.SDK_INT < 8) {
			DialogUtils.styleDialogButtons(dialog);
		}		
	}
}
