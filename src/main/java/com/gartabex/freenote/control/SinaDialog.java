/*
 * Shows a login form for either the Sina or the Twitter account inside an AlertDialog, kept in one
 * static slot so a second request while it is showing only re-shows it. showDialog inflates the
 * view and calls setInfo before showing it, so onAttachedToWindow can read the twitter flag to
 * prefill the saved user name and hide the register button. Pressing OK runs doOK, which checks
 * the network and the input, opens a progress dialog and hands the credentials to a background
 * SinaLoginThread. showErr reports an error and closes that progress dialog.
 */
package com.gartabex.freenote.control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.gartabex.freenote.FreeNote;
import com.gartabex.freenote.R;
import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.util.BitmapLoader;

import java.io.File;

public class SinaDialog extends ScrollView implements View.OnClickListener {
	public static final int MESSAGE_DORESUME = 5;
	public static final int MESSAGE_LOGIN_PWD_ERR = 6;
	public static final int MESSAGE_LOGIN_CONN_ERR = 7;

	/**
	 * Shared across instances so showDialog and onClick reach the same dialog; null until the
	 * first showDialog call.
	 */
	static AlertDialog currentDialog = null;

	FreeNote freeNote;
	private EditText userNameEdit;
	private EditText passwordEdit;
	ProgressDialog progressDialog = null;
	String accountName;
	File pendingFile;
	boolean twitter;

	final Handler messageHandler = new SinaMessageHandler(this);

	public SinaDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast requires the inflating context to be the FreeNote activity; showDialog meets
		// this by inflating through freeNote's own layout inflater.
		this.freeNote = (FreeNote) context;
	}

	public static void showDialog(final FreeNote freeNote, String accountName, File pendingFile, boolean twitter) {
		// A fresh dialog is built only when none exists or the last one is no longer showing;
		// otherwise the visible one is shown again and the new accountName, pendingFile and
		// twitter arguments are ignored.
		if (SinaDialog.currentDialog == null || !SinaDialog.currentDialog.isShowing()) {
			SinaDialog dialog = (SinaDialog) ((LayoutInflater) freeNote.getSystemService("layout_inflater")).inflate(R.layout.sina, null);
			// setInfo must run before show, because onAttachedToWindow reads twitter when the view
			// is attached.
			dialog.setInfo(accountName, pendingFile, twitter);
			SinaDialog.currentDialog = new AlertDialog.Builder(freeNote).setView(dialog).setCancelable(true).setTitle(twitter ? R.string.twitter_login : R.string.sina_login)
					.setIcon(twitter ? R.drawable.twitter : R.drawable.sina).setOnCancelListener(new SinaCancelListener(dialog)).create();
			SinaDialog.currentDialog.show();
		} else
			SinaDialog.currentDialog.show();
	}

	public void doOK() {
		// Checked first, so without a network no default name is saved and no progress dialog
		// appears.
		if (!BitmapLoader.isNetworkAvailable(Settings2.appContext)) {
			Toast.makeText(this.freeNote, R.string.prompt_conn_error, Toast.LENGTH_LONG).show();
			return;
		}
		String userName = this.userNameEdit.getText().toString().trim();
		String password = this.passwordEdit.getText().toString().trim();
		boolean rememberPassword = ((CheckBox) findViewById(R.id.rempin)).isChecked();
		boolean followSina = ((CheckBox) findViewById(R.id.followSina)).isChecked();

		// Both fields are trimmed, so input of only spaces counts as empty and gets the same
		// prompt.
		if (password.length() == 0 || userName.length() == 0) {
			Toast.makeText(this.freeNote, R.string.password_empty, Toast.LENGTH_LONG).show();
		} else {
			if (this.twitter) // save user name as default
			{
				// The default user name is set only while none is saved; an existing saved name is
				// not overwritten here.
				if (Settings2.prefs.twitterUserName == null)
					Settings2.setTwitterUserName(userName);
			} else if (Settings2.prefs.sinaUserName == null)
				Settings2.setSinaUserName(userName);
			// Indeterminate progress that stays up until dismissed; showErr dismisses it on an
			// error.
			this.progressDialog = ProgressDialog.show(this.freeNote, this.freeNote.getString(R.string.prompt_wait), this.freeNote.getString(R.string.sina_logging), true);
			Thread t = new SinaLoginThread(this, userName, password, followSina, rememberPassword);
			// Daemon thread, so a pending login does not keep the VM alive on exit.
			t.setDaemon(true);
			t.start();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		this.userNameEdit = (EditText) findViewById(R.id.userName);
		this.passwordEdit = (EditText) findViewById(R.id.password);
		Button regBtn = (Button) findViewById(R.id.regBtn);

		// With a saved name the user only needs the password, so focus moves there; the Twitter
		// form has no register flow, so its button is hidden and gets no listener.
		if (this.twitter) {
			if (Settings2.prefs.twitterUserName == null)
				this.userNameEdit.requestFocus();
			else {
				this.userNameEdit.setText(Settings2.prefs.twitterUserName);
				this.passwordEdit.requestFocus();
			}
			regBtn.setVisibility(View.GONE);
		} else {
			if (Settings2.prefs.sinaUserName == null)
				this.userNameEdit.requestFocus();
			else {
				this.userNameEdit.setText(Settings2.prefs.sinaUserName);
				this.passwordEdit.requestFocus();
			}
			regBtn.setOnClickListener(this);
		}
		Button okBtn = (Button) findViewById(R.id.okBtn);
		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * OK starts the login, register opens a confirmation whose Next and Cancel buttons go to
	 * separate listeners, and any other view wired here, the cancel button, cancels the shared
	 * dialog, which also fires its cancel listener.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.okBtn) {
			doOK();
		} else if (v.getId() == R.id.regBtn)
			new AlertDialog.Builder(this.freeNote).setPositiveButton(R.string.next, new SinaRegisterListener(this)).setNegativeButton(android.R.string.cancel, new SinaRegisterCancelListener(this)).setCancelable(true).setTitle(R.string.sina_reg)
					.setMessage(R.string.sina_reg_info).show();
		else if (SinaDialog.currentDialog != null)
			SinaDialog.currentDialog.cancel();
	}

	/**
	 * The first parameter is kept as accountName; must be called before the view is attached.
	 */
	public void setInfo(String fileId, File file, boolean twitter) {
		this.accountName = fileId;
		this.pendingFile = file;
		this.twitter = twitter;
	}

	public void showErr(int errId) {
		Toast.makeText(this.freeNote, errId, Toast.LENGTH_LONG).show();
		// Null-safe when no login was started, and cleared after dismissal so a repeated error
		// does not dismiss twice.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}
}
