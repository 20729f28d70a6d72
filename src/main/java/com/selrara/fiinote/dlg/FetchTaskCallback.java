/*
 * Task that sends the sign-in request from run and handles the returned LoginResult in onResult.
 * The same OfflineCheckTask goes to openRemote and is checked again afterwards, so a cancel click
 * makes the result be dropped silently.
 */
package com.selrara.fiinote.dlg;

import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.SyncThread;
import com.selrara.fiinote.sync.LoginResult;

/**
 * Background task that sends the login request and applies the account on success.
 */
final class FetchTaskCallback implements Task {
	final LinkAccountDialog owner;
	final String url;
	final String token;
	final String extra;
	final OfflineCheckTask cancelFlag;

	FetchTaskCallback(LinkAccountDialog owner, String url, String token, OfflineCheckTask cancelFlag) {
		this.owner = owner;
		this.url = url;
		this.token = token;
		this.extra = null;
		this.cancelFlag = cancelFlag;
	}

	@Override
	public Object run() {
		return SyncThread.getInstance().openRemote(url, token, extra, cancelFlag);
	}

	@Override
	public void onResult(Object result) {
		LoginResult loginResult = (LoginResult) result;
		// This check comes first, so a cancelled sign-in neither reports an error nor applies an
		// account.
		if (cancelFlag.cancelled) return;

		if (loginResult.status != 0) {
			owner.onLoginError(loginResult.status);
			return;
		}

		SyncState syncState = SyncState.getInstance();
		// A success status with no sync state is reported as error code 4, through the same path
		// as server errors.
		if (syncState == null) {
			owner.onLoginError(4);
			return;
		}

		LinkAccountDialog.cleanup();
		owner.dialog.dismiss();
		LinkAccountDialog.applyAccount(owner.activity, syncState, loginResult, owner.mode, owner.extra);
	}
}
