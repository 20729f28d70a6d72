/*
 * Forms the body of a cancelable alert dialog that sets a new password. showDialog builds and
 * shows the dialog and keeps it in a static field, and onAttachedToWindow wires the fields and
 * buttons. OK runs doOK's checks before storing and saving the password. Cancel, or an OK that
 * passes every check, dismisses the dialog; a failed check leaves it open with focus on the field
 * at fault.
 */
package com.gartabex.freenote.control;

import static com.gartabex.freenote.store.Settings2.prefs;
import static com.gartabex.freenote.store.Settings2.save;
import static com.gartabex.freenote.store.Settings2.setPassword;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.gartabex.freenote.R;

public class PasswordDialog extends ScrollView implements View.OnClickListener {
	/**
	 * Only one dialog is tracked at a time; a second showDialog replaces the reference.
	 */
	private static AlertDialog dialog;
	private Context context;

	private EditText oldPasswordField;
	private EditText passwordField;
	private EditText password2Field;

	public PasswordDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public static void showDialog(Context context) {
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		PasswordDialog view = (PasswordDialog) factory.inflate(
				R.layout.password, null);
		dialog = new AlertDialog.Builder(context).setView(view).setCancelable(
				true).setTitle(R.string.password_set).setOnCancelListener(
				new PasswordCancelListener(view)).create();

		dialog.show();
	}

	public void destroy() {
		dialog = null;
	}

	/**
	 * Checks run in order and the first failure returns false after a toast. When a password
	 * exists, the old one must be given and must equal the stored one. Then both new fields must
	 * be non-empty and must match. Leading and trailing spaces are dropped before any comparison.
	 */
	public boolean doOK() {
		if (prefs.password != null) {
			String oldPassword = oldPasswordField.getText().toString().trim();
			if (oldPassword.length() == 0) {
				oldPasswordField.requestFocus();
				Toast
						.makeText(context, R.string.password_need_oldpassword,
								Toast.LENGTH_LONG).show();
				return false;
			} else if (!oldPassword.equals(prefs.password)) {
				oldPasswordField.setText("");
				oldPasswordField.requestFocus();
				Toast.makeText(context, R.string.password_oldpassword_error,
						Toast.LENGTH_LONG).show();
				return false;
			}
		}

		String password = passwordField.getText().toString().trim();
		if (password.length() == 0) {
			passwordField.requestFocus();
			Toast.makeText(context, R.string.password_need_newpassword,
					Toast.LENGTH_LONG).show();
			return false;
		}

		String password2 = password2Field.getText().toString().trim();
		if (password2.length() == 0) {
			password2Field.requestFocus();
			Toast.makeText(context, R.string.password_need_newpassword,
					Toast.LENGTH_LONG).show();
			return false;
		}

		if (!password.equals(password2)) {
			passwordField.setText("");
			password2Field.setText("");
			passwordField.requestFocus();
			Toast.makeText(context, R.string.password_diff_password,
					Toast.LENGTH_LONG).show();
			return false;
		}

		// A failing save is ignored, so the new password still counts as set and true is returned.
		setPassword(password);
		try {
			save();
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		oldPasswordField = (EditText) findViewById(R.id.oldPassword);
		passwordField = (EditText) findViewById(R.id.password);
		password2Field = (EditText) findViewById(R.id.password2);

		// With no stored password there is nothing to confirm, so the old-password field is
		// disabled and doOK skips it.
		oldPasswordField.setEnabled(prefs.password != null);

		Button okBtn = (Button) findViewById(R.id.okBtn);
		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.okBtn && !doOK()) {
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
