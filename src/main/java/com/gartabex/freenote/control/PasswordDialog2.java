/*
 * Builds one cancelable dialog in the constructor, with a masked text field, and show displays it.
 * On OK, the trimmed entry is compared with the stored password. The callback runs on a match;
 * otherwise a toast reports the wrong password.
 */
package com.gartabex.freenote.control;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.gartabex.freenote.R;
import com.gartabex.freenote.store.Settings2;

/** Asks for the password of the locked notes; the callback runs when it matches. */
public class PasswordDialog2 {
	public interface Callback {
		void onPasswordOk();
	}

	private final AlertDialog dialog;

	public PasswordDialog2(final Context context, final Callback callback, int title, int message) {
		final EditText field = new EditText(context);
		field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(field).setCancelable(true)
				.setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, (d, w) -> {
					String password = Settings2.prefs.password;
					// With no stored password (null), any entry passes, even an empty one. Leading
					// and trailing spaces of the entry are ignored.
					if (password == null || password.equals(field.getText().toString().trim())) callback.onPasswordOk();
					else Toast.makeText(context, R.string.password_invalid, Toast.LENGTH_LONG).show();
				}).create();
	}

	public void show() {
		dialog.show();
	}
}
