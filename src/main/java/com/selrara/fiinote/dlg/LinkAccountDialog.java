/*
 * Drives account login and the switch of on-disk note storage to a signed-in account.
 * showWithExtra either skips the dialog when a stored token is under 30 days old, or keeps one
 * static dialog per activity; OK leads to submitLogin, which validates input and starts a fetch
 * task inside a progress dialog. applyAccount, given a login result, swaps note folders under the
 * account lock and copies the result into the sync state and global host settings. It then runs a
 * per-mode follow-up: a URL dialog, a rebate lookup, nothing, or a sync through runSync.
 * finishAction refreshes whichever screen hosts the flow.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartabex.freenote.R;

import java.io.File;

public final class LinkAccountDialog {
	private EditText accountInput;
	private EditText passwordInput;
	public final Activity activity;
	AlertDialog dialog;
	/**
	 * The one live login dialog, reused or replaced by showWithExtra and cleared by cleanup,
	 * cancelLogin and onLoginSuccess.
	 */
	static LinkAccountDialog instance;
	/**
	 * Caller's mode code; it decides the guest button, how cancel behaves and what follows a
	 * login, with 2 as the first-run path.
	 */
	int mode;
	/**
	 * Rebate record passed on to the mode 4 lookup and to RegisterDialog, and compared by
	 * reference when the dialog is reused.
	 */
	com.selrara.fanli.RebateInfo extra;

	public static void show(Activity a, int mode) {
		showWithExtra(a, mode, null);
	}

	public static void showWithExtra(Activity a, int mode,
			com.selrara.fanli.RebateInfo r) {
		// Modes 0, 3, 4 and 5 first check the stored login; every other mode shows the dialog
		// directly.
		if (mode == 0 || mode == 3 || mode == 4 || mode == 5) {
			// 30 * 24 * 3600000 ms is 30 days; with no token, or one older than that, control
			// falls through to the dialog code below the if.
			if (com.selrara.fiinote.storage.notes.SyncState.getInstance().token == null
					|| com.selrara.fiinote.storage.notes.SyncState
							.getInstance().isExpired(30 * 24 * 3600000L)) {
				;
			} else {
				// With a valid login, mode 4 goes straight to the rebate lookup, mode 5 does
				// nothing, and modes 0 and 3 reload once the network check passes.
				if (mode == 4) {
					com.selrara.fanli.TklLinkParser.lookupTkl(a, r.loginToken,
							null, r, r.amount, r.tag, false);
					return;
				} else if (mode == 5) {
					return;
				}

				com.selrara.fiinote.util.CommonUtils.checkInternetThen(a,
						com.selrara.fiinote.config.AppSettings.getInstance(a).syncWifiOnly,
						new ReloadLaterRunnable(a, mode));
				return;
			}
		} else {
			// Same activity and mode reuses the existing dialog; a different mode dismisses it
			// before a new one is built.
			if (instance != null && instance.activity == a) {
				if (instance.mode == mode) {
					instance.dialog.show();
					return;
				} else
					instance.dialog.dismiss();
			}
			instance = new LinkAccountDialog(a, mode);

			instance.showDialog();
			return;
		}

		// Here reuse also needs the very same rebate object, so a new RebateInfo with equal fields
		// still rebuilds the dialog.
		if (instance != null && instance.activity == a) {
			if (instance.mode == mode && instance.extra == r) {
				instance.dialog.show();
				return;
			} else
				instance.dialog.dismiss();
		}
		instance = new LinkAccountDialog(a, mode, r);

		instance.showDialog();
	}

	private LinkAccountDialog(Activity activity, int mode) {
		this(activity, mode, null);
	}

	private LinkAccountDialog(Activity activity, int mode,
			com.selrara.fanli.RebateInfo r) {

		this.activity = activity;
		this.mode = mode;
		extra = r;

		// The title reuses the move-to title layout; its right button stays hidden except in mode
		// 2, where it offers guest mode.
		View titleview = com.selrara.fiinote.layout.ViewInflater.inflate(this.activity,
				R.layout.dlg_move_to_title);
		((TextView) titleview.findViewById(R.id.title))
				.setText(R.string.link_account);
		titleview.findViewById(R.id.right_btn).setVisibility(View.GONE);
		if (mode == 2) {
			titleview.findViewById(R.id.right_btn).setVisibility(View.VISIBLE);
			((Button) titleview.findViewById(R.id.right_btn)).setText(R.string.guestmode);
			((Button) titleview.findViewById(R.id.right_btn))
					.setOnClickListener(new LoginDoneClickListener(this));
		}
		View layout = com.selrara.fiinote.layout.ViewInflater.inflate(activity,
				R.layout.dlg_login);
		((EditText) layout.findViewById(R.id.account)).setHint(this.activity
				.getString(R.string.username)
				+ "/"
				+ this.activity.getString(R.string.mail));
		// setCancelable(false) stops the back key from closing the dialog; the button listeners
		// set here are replaced by bindButtons once it is shown.
		dialog = new AlertDialog.Builder(activity)
				.setCustomTitle(titleview)
				.setView(layout)
				.setNegativeButton(android.R.string.cancel,
						new CancelDialogClickListener(this))
				.setPositiveButton(android.R.string.ok, new SyncDismissClickListener(this))
				.setCancelable(false)
				.setOnCancelListener(new LoginCancelListener(this)).create();
		layout.findViewById(R.id.forget).setOnClickListener(
				new ForgotPasswordClickListener(this));
		layout.findViewById(R.id.reg).setOnClickListener(
				new DialogButtonClickListener(this));
		accountInput = (EditText) layout.findViewById(R.id.account);
		passwordInput = (EditText) layout.findViewById(R.id.password);
		// A stored token is prefilled into the account field so only the password is left to type;
		// with none, the empty account field takes focus.
		String lastToken = com.selrara.fiinote.storage.notes.SyncState.getInstance().token;
		if (lastToken == null)
			accountInput.requestFocus();
		else {
			accountInput.setText(lastToken);
			passwordInput.requestFocus();
		}

	}

	/**
	 * Setting view click listeners on the buttons replaces the dialog's own handlers, so pressing
	 * them no longer closes the dialog by itself.
	 */
	final void bindButtons() {
		DialogUtils.styleDialogButtons(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new ShowLoginClickListener(this));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
				new LoginCancelClickListener(this));
	}

	/**
	 * Forgets the singleton so the next showWithExtra builds a fresh dialog.
	 */
	static void cleanup() {
		instance = null;
	}

	/**
	 * Only hides the soft keyboard for both fields; the typed text is kept.
	 */
	final void clearInputs() {
		com.selrara.fiinote.util.CommonUtils.hideKeyboard(accountInput);
		com.selrara.fiinote.util.CommonUtils.hideKeyboard(passwordInput);
	}

	private void showDialog() {
		// From API 8 the buttons are bound in an OnShowListener; below it they are bound right
		// after show returns.
		if (Build.VERSION.SDK_INT >= 8)
			dialog.setOnShowListener(new LinkAccountShowListener(this));
		dialog.show();

		if (Build.VERSION.SDK_INT < 8)
			bindButtons();

	}

	// On first run (mode 2) asks whether to continue offline; otherwise just closes.
	final void cancelLogin() {
		clearInputs();
		if (mode == 2) {
			// Mode 2 keeps the login dialog open and asks for confirmation; OK goes to
			// MoveOfflineDataClickListener and Cancel to CleanupClickListener.
			AlertDialog confirmDialog = new AlertDialog.Builder(activity)
					.setPositiveButton(android.R.string.ok, new MoveOfflineDataClickListener(this))
					.setNegativeButton(android.R.string.cancel, new CleanupClickListener(this))
					.setOnCancelListener(new NoopCancelListener(this))
					.setCancelable(true).setTitle(R.string.prompt)
					.setMessage(R.string.prompt_work_offline).create();
			// Button coloring uses a show listener from API 8; below it the OK button is set to
			// 0xFF808080 right after show.
			if (Build.VERSION.SDK_INT >= 8)
				confirmDialog.setOnShowListener(new SetNegativeButtonColorListener(confirmDialog));
			confirmDialog.show();
			if (Build.VERSION.SDK_INT < 8)
				confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF808080);
		} else {
			// Other modes clear the singleton before dismissing, so the next show starts afresh.
			instance = null;
			dialog.dismiss();
		}
	}

	public static void applyAccount(Activity activity,
			com.selrara.fiinote.storage.notes.SyncState account, com.selrara.fiinote.sync.LoginResult nr,
			int mode, com.selrara.fanli.RebateInfo r) {
		// moveLocal is set when no account is signed in and the new token has no parked folder;
		// the current local notes then stay in place for the new account.
		boolean moveLocal = false;

		if (account.token == null
				&& !(new File(com.selrara.fiinote.config.PathUtils.getSyncPath(), "@" + nr.token))
						.exists())
			moveLocal = true;

		// Folder moves and account field updates below all happen while holding the sync state's
		// lock.
		synchronized (account.lock) {

			// Storage is swapped when an account was already signed in or a parked folder for the
			// new token exists; signing in again with the same token skips the swap.
			if (!moveLocal
					|| ((new File(com.selrara.fiinote.config.PathUtils.getSyncPath(), "@"
							+ nr.token)).exists())) {
				if (account.token != null && account.token.equals(nr.token)) {
					;
				} else {

					com.selrara.fiinote.config.NoteRegistry.saveAll(activity);
					com.selrara.fiinote.config.NoteRegistry.reset(false);
					// Current notes are parked: the old archive for this identity, "offline" or
					// "@" plus the old token, is deleted, then the notes and third-party folders
					// are renamed into it.
					File d = new File(com.selrara.fiinote.config.PathUtils.getSyncPath(),
							account.token == null ? "offline" : "@"
									+ account.token);
					com.selrara.fiinote.util.CommonUtils.deleteFileTree(d);

					d.mkdirs();
					(new File(com.selrara.fiinote.config.PathUtils.getNotesPath())).renameTo(new File(
							d, "fiinote"));
					(new File(com.selrara.fiinote.config.PathUtils.getThirdPartyPath()))
							.renameTo(new File(d, "fiinote_3rdparty"));

					// The new account's parked folders, if present, are renamed back into the live
					// paths; the notes folder is then created if still missing.
					File t1 = new File(com.selrara.fiinote.config.PathUtils.getSyncPath(), "@"
							+ nr.token);
					if (t1.exists()) {
						(new File(t1, "fiinote")).renameTo(new File(
								com.selrara.fiinote.config.PathUtils.getNotesPath()));
						(new File(t1, "fiinote_3rdparty"))
								.renameTo(new File(
										com.selrara.fiinote.config.PathUtils
												.getThirdPartyPath()));
					}
					(new File(com.selrara.fiinote.config.PathUtils.getNotesPath()))
							.mkdirs();
					com.selrara.fiinote.util.CommonUtils.createNoMedia(new File(
							com.selrara.fiinote.config.PathUtils.getNotesPath()));
					// A nonzero init result, or no sync state after init, restarts the app and
					// leaves the account fields unchanged.
					if( com.selrara.fiinote.config.NoteRegistry.initStorage(activity, false)!=0){
						com.selrara.fiinote.util.CommonUtils.restartApp(activity, true);
						return;
					}
					// The sync state is re-read after init so the fields below go to the current
					// instance rather than the one passed in.
					account =  com.selrara.fiinote.storage.notes.SyncState.getInstance();
					if (account == null){
						com.selrara.fiinote.util.CommonUtils.restartApp(activity, true);
						return;
					}
				}
			}

			// The login result overwrites the account fields whether or not storage was swapped.
			account.token = nr.token;
			// Joins the login time in milliseconds, the letter a and the day count, e.g. 5000 ms
			// and 30 days give 5000a30.
			account.expiryToken = System.currentTimeMillis() + "a" + nr.expiryDays;
			account.compressed = nr.isPaid;
			account.encrypted = nr.isVerified;
			account.majorVersion = nr.format;
			account.maxSize = nr.cacheVersion;
			account.minSize = nr.pageVersion;
			account.usedCount = nr.noteVersion;
			account.pageCount = nr.fileVersion;
			account.customHost = nr.host;
			account.customUrl = nr.url;
			account.lastCheckTime = nr.timestamp;
			account.accountId = nr.userName;
			account.syncing=false;
			// A zero or negative count keeps the previous attachment count.
			if (nr.count > 0)
				account.attachmentCount = nr.count;
			// The extra flag drops all sync bookkeeping, so the next sync starts again from zero.
			if (nr.hasExtra) {
				account.modifiedTime = account.createdTime = account.syncedTime = account.deletedTime = 0;
				account.trashIds.clear();
				account.folderIds.clear();
				account.noteIds.clear();
				account.entries.clear();
			}
			// The compressed flag picks the host: true selects hostNames[1], false hostNames[0].
			com.selrara.fiinote.config.AppSettings.defaultHost = com.selrara.fiinote.config.AppSettings.hostNames[account.compressed ? 1
					: 0];
			com.selrara.fiinote.config.Paints.clearLabel();

			if (account.customHost != null && account.customUrl != null)
				com.selrara.fiinote.config.AppSettings.baseUrl = com.selrara.fiinote.config.AppSettings.url = account.customUrl;
			else
				com.selrara.fiinote.config.AppSettings.baseUrl = com.selrara.fiinote.config.AppSettings.url = "https://"
						+ com.selrara.fiinote.config.AppSettings.defaultHost;

			account.save(true);

		}

		// After the lock, mode 1 in the editor opens the URL dialog, mode 4 runs the rebate
		// lookup, mode 5 stops, and other modes go on to sync.
		if (activity instanceof com.selrara.fiinote.editor.FiiNote && mode==1) {
			finishAction(activity, mode, false);
			(new UrlDialog((com.selrara.fiinote.editor.FiiNote) activity,
					null)).show();
			return;
		} else if (mode == 4) {
			finishAction(activity, mode, false);
			com.selrara.fanli.TklLinkParser.lookupTkl(activity, r.loginToken, null, r,
					r.amount, r.tag, false);
			return;
		} else if (mode == 5)
			return;
		
		// If the network is not usable under the Wi-Fi-only setting, a prompt appears first; yes
		// and cancel go to reload listeners, no to a plain cancel.
		if (!com.selrara.fiinote.util.CommonUtils.isNetworkAvailable((ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE),
				com.selrara.fiinote.config.AppSettings.getInstance(activity).syncWifiOnly)) {
			com.selrara.fiinote.util.CommonUtils
					.createDialogBuilder(activity)
					.setOnCancelListener(
							new ReloadOnCancelListener(activity, mode))
					.setPositiveButton(
							R.string.yes,
							new DismissAndReloadClickListener(
									activity, mode))
					.setNegativeButton(R.string.no,
							new DialogCancelClickListener()).setCancelable(true)
					.setTitle(R.string.prompt)
					.setMessage(R.string.prompt_sync_now_3g).show();
			return;
		}
		// Otherwise sync starts at once, with the Wi-Fi-only setting passed as checkInternet.
		runSync(activity, mode,
				com.selrara.fiinote.config.AppSettings.getInstance(activity).syncWifiOnly,true);

	}

	/**
	 * Mode 2 restarts the app; any other mode clears the image cache, rebuilds the host screen's
	 * visible list and reloads its page or notebook.
	 */
	static void finishAction(Activity activity, int mode, boolean userFlow) {
		if (mode == 2)
			com.selrara.fiinote.util.CommonUtils.restartApp(activity, true);
		else {
			com.selrara.fiinote.dispatch.ImageCache.getInstance().clearAll();
			if (activity instanceof com.selrara.fiinote.editor.FiiNote) {
				com.selrara.fiinote.editor.FiiNote f = (com.selrara.fiinote.editor.FiiNote) activity;
				if (f.sidePanel.isShowing()) {
					f.sidePanel.setSuspended(false);
					f.sidePanel.rebuildList();
					f.sidePanel.setSuspended(true);
				}
				com.selrara.fiinote.config.AppSettings.releaseGesture();
				f.loadPage(null, false);
			} else if (activity instanceof com.selrara.fiinote.browser.BrowserActivity) {
				if (((com.selrara.fiinote.browser.BrowserActivity) activity).categoryManager.isShowing()) {
					((com.selrara.fiinote.browser.BrowserActivity) activity).categoryManager.setSuspended(false);
					((com.selrara.fiinote.browser.BrowserActivity) activity).categoryManager.rebuildList();
					((com.selrara.fiinote.browser.BrowserActivity) activity).categoryManager.setSuspended(true);
				}
				((com.selrara.fiinote.browser.BrowserActivity) activity).reloadNotebook();
			} else if (activity instanceof com.selrara.fiinote.browser.HomeActivity) {
				// HomeActivity rebuilds its category list without checking whether it is showing.
				com.selrara.fiinote.browser.HomeActivity h = (com.selrara.fiinote.browser.HomeActivity) activity;

				h.categoryManager.setSuspended(false);
				h.categoryManager.rebuildList();
				h.categoryManager.setSuspended(true);
			}

			// The welcome info appears only in mode 0 with userFlow set and a sync state holding
			// both token and expiry data.
			if (mode == 0 && userFlow) {
				com.selrara.fiinote.storage.notes.SyncState syncState =  com.selrara.fiinote.storage.notes.SyncState.getInstance();
				if (syncState != null) {
					if ((syncState.token != null)
							&& (syncState.expiryToken != null))
						DialogUtils.showInfoDialog(activity, syncState.token,
								activity.getString(R.string.save_welcome));
				}

			}
		}
	}

	static void runSync(final Activity activity, final int mode,
			final boolean checkInternet, boolean resetOffline) {

		// The sync runs in a progress dialog with a maximum of 100; its cancel button is wired to
		// ConfirmDisableClickListener with the check task and dialog.
		TaskProgressDialog<?> d = new TaskProgressDialog<>(activity,
				R.string.prompt_processing, 100, null);
		OfflineCheckTask c = new OfflineCheckTask(activity, checkInternet);
		DialogUtils.setCancelButton(activity, d, new ConfirmDisableClickListener(c, d));
		d.setTask(new SyncTaskCallback(mode, d, c, activity, checkInternet,
				resetOffline));
		d.show();
	}

	/**
	 * Clears the singleton and closes this dialog before opening RegisterDialog with the same mode
	 * and rebate record.
	 */
	public final void onLoginSuccess() {
		clearInputs();
		instance = null;
		dialog.dismiss();
		new RegisterDialog(activity, mode, extra).show();
	}

	/**
	 * Clears and refocuses the password; code 3 shows a network error, 999 an invalid password,
	 * anything else a generic link failure.
	 */
	public final void onLoginError(int code) {
		passwordInput.setText("");
		passwordInput.requestFocus();
		Toast
				.makeText(
						activity,
						code == 3 ? R.string.prompt_err_network
								: (code == 999 ? R.string.password_invalid
										: R.string.prompt_link_failed),
						Toast.LENGTH_LONG).show();
	}

	/**
	 * The password is checked before the account, so with both empty only the password field gets
	 * an error; a failed internet check returns with the dialog open.
	 */
	public final void submitLogin() {
		String password = passwordInput.getText().toString().trim();
		if (password.length() == 0) {
			passwordInput.requestFocus();
			passwordInput.setError(activity
					.getString(R.string.password_invalid));
			return;
		}

		else {
			String account = accountInput.getText().toString().trim();
			if (account.length() == 0) {
				accountInput.requestFocus();
				accountInput.setError(activity
						.getString(R.string.username_invalid));
				return;
			}

			else {
				if (!com.selrara.fiinote.util.CommonUtils.checkInternetThen(activity, false, null))
					return;

				clearInputs();
				// Login runs as a FetchTaskCallback in a progress dialog with maximum -1; its
				// cancel button uses ConfirmEnableClickListener with this dialog, the task and the
				// progress dialog.
				TaskProgressDialog<?> d = new TaskProgressDialog<>(
						activity, R.string.prompt_processing, -1, null);
				OfflineCheckTask c = new OfflineCheckTask(activity, false);
				DialogUtils.setCancelButton(activity, d, new ConfirmEnableClickListener(this, c, d));
				d.setTask(new FetchTaskCallback(this,
						account, password, c));
				d.show();
			}
		}
	}
}
