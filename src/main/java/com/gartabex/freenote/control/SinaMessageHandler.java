/*
 * Runs on the main looper, so a login thread can post its answer while dialogs are touched only on
 * the UI thread. MESSAGE_DORESUME dismisses the progress and login dialogs. The two error codes
 * show their messages, and other codes are ignored.
 */
package com.gartabex.freenote.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gartabex.freenote.R;

/** Answers of the login: signed in (the dialog closes), wrong password, or no connection. */
final class SinaMessageHandler extends Handler {
	private final SinaDialog dialog;

	SinaMessageHandler(SinaDialog dialog) {
		super(Looper.getMainLooper());
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SinaDialog.MESSAGE_DORESUME:
			// Either dialog may already be gone, hence the null checks.
			if (dialog.progressDialog != null) dialog.progressDialog.dismiss();
			dialog.progressDialog = null;
			if (SinaDialog.currentDialog != null) SinaDialog.currentDialog.dismiss();
			break;
		case SinaDialog.MESSAGE_LOGIN_PWD_ERR:
			dialog.showErr(R.string.password_invalid);
			break;
		case SinaDialog.MESSAGE_LOGIN_CONN_ERR:
			dialog.showErr(R.string.prompt_conn_error);
			break;
		}
	}
}
