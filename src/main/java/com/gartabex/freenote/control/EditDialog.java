/*
 * Shows a text-entry dialog built from the edit layout, whose root is this ScrollView, and passes
 * the trimmed text to a ValueChecker when OK is pressed. showDialog inflates the panel and calls
 * init before showing it, and onAttachedToWindow then fills the fields from what init stored. Only
 * one dialog is tracked at a time, in a static field that OK, cancel and destroy clear.
 */
package com.gartabex.freenote.control;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartabex.freenote.R;

public class EditDialog extends ScrollView implements View.OnClickListener {
	private static AlertDialog dialog;
	
	private int descRes;
	private int nameRes;

	private String value;

	private EditText valueField;

	private ValueChecker callback;

	public static void showDialog(Context context, int title, int desc,
			int name, int initialValue, ValueChecker cb){
		showDialog(context, title, desc, name, String.valueOf(initialValue), cb);
	}

	public static void showDialog(Context context, int title, int desc,
			int name, String initialValue, ValueChecker cb){
		View panel = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.edit, null);

		// The layout's root view must be an EditDialog for this cast to succeed.
		EditDialog ed=(EditDialog) panel;
		ed.init(desc, name, initialValue, cb);
		
		dialog = new AlertDialog.Builder(context)
				.setView(panel)
				.setCancelable(true)
				.setTitle(title)
				.setOnCancelListener(new DialogCancelListener(ed))
				
				.create();
		dialog.show();
	}
	

	public void destroy() {
		dialog = null;
	}

	public EditDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean doOK() {

		String text = valueField.getText().toString();

		// A result of 0 accepts and lets onClick dismiss; any other value is a string resource
		// shown as a toast, and the dialog stays open.
		int result = callback.validate(text.trim());

		if (result == 0) {
			return true;
		} else {
			Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
			return false;
		}
	}


	public void init(int desc, int name, String initialValue, ValueChecker cb) {
		descRes = desc;
		nameRes = name;
		value = initialValue;
		callback = cb;
		// Gives an EditListener a back-reference so its onOk can read the entered text.
		if (cb instanceof EditListener) ((EditListener) cb).dialog = this;
	}

	public Editable getText() {
		return valueField.getText();
	}

	/** A checker that hands the whole dialog to onOk, which checks and applies the value itself. */
	public abstract static class EditListener implements ValueChecker {
		EditDialog dialog;

		@Override
		public int validate(String text) {
			// The text argument is ignored; onOk reads the dialog itself, and a
			// NumberFormatException from it becomes the prompt_error message.
			try {
				onOk(dialog);
			} catch (NumberFormatException e) {
				return R.string.prompt_error;
			}
			return 0;
		}

		public abstract void onOk(EditDialog edit);
	}

	@Override
	protected void onAttachedToWindow() {
		valueField = (EditText) findViewById(R.id.editValue);
		valueField.setText(value);

		((TextView)findViewById(R.id.editName)).setText(nameRes);
		
		((TextView) findViewById(R.id.editDesc)).setText(descRes);

		Button okButton = (Button) findViewById(R.id.okBtn);

		Button cancelButton = (Button) findViewById(R.id.cancelBtn);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	public void onClick(View view) {
		// Any button other than OK, such as cancel, dismisses without validating.
		if (view.getId() == R.id.okBtn) {
			if (!this.doOK()) {
				return;
			}
		}

		if (dialog != null) {
			dialog.dismiss();
			dialog=null;
		}
	}

}
