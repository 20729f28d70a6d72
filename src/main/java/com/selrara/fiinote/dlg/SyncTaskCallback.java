/*
 * Task that runs an upload or a full sync in the background and handles the integer result on the
 * UI side. The shared OfflineCheckTask lets the progress dialog stop the work. Full, partial and
 * cancelled outcomes resume the sync thread and end in finishAction. Other codes open an error
 * dialog, where OK finishes through SyncCancelListener and Retry reruns the sync.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.graphics.Color;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.net.SyncThread;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

/**
 * Background task callback for upload/download. Shows result toast and optionally reloads.
 */
final class SyncTaskCallback implements Task {
	final int mode;
	final TaskProgressDialog dialog;
	final OfflineCheckTask config;
	final Activity activity;
	final boolean restartOnFailure;
	final boolean restartOnSuccess;

	SyncTaskCallback(int mode, TaskProgressDialog dialog, OfflineCheckTask config,
	                 Activity activity, boolean restartOnFailure, boolean restartOnSuccess) {
		this.mode = mode;
		this.dialog = dialog;
		this.config = config;
		this.activity = activity;
		this.restartOnFailure = restartOnFailure;
		this.restartOnSuccess = restartOnSuccess;
	}

	@Override
	public Object run() {
		// Mode 3 uploads; any other mode runs a full sync.
		if (mode == 3) {
			return SyncThread.getInstance().uploadNote(dialog, config);
		} else {
			return SyncThread.getInstance().syncAll(dialog, config);
		}
	}

	@Override
	public void onResult(Object result) {
		// The result must be a non-null Integer, because the comparisons below unbox it.
		Integer resultCode = (Integer) result;

		// 999 shows the link-failure toast and reopens the link dialog for this mode, without
		// resuming sync or calling finishAction.
		if (resultCode == 999) {
			Toast.makeText(activity, R.string.prompt_link_failed, Toast.LENGTH_LONG).show();
			LinkAccountDialog.show(activity, mode);
			return;
		}

		boolean doRestart;
		// A cancelled run ends with no toast and no restart, whatever code it returned apart from
		// 999.
		if (config.cancelled) {
			SyncThread.getInstance().resume();
			doRestart = false;
		} else if (resultCode == 0 || resultCode == 998) {
			CharSequence message;
			if (resultCode == 998) {
				message = SpanUtils.colored(
					activity.getString(R.string.prompt_part_sync), Color.RED);
			} else {
				message = activity.getString(R.string.prompt_synchronized);
			}
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			SyncThread.getInstance().resume();
			// A restart happens only on full success when restartOnSuccess is true. With
			// restartOnSuccess true, code 0 restarts and code 998 does not.
			doRestart = restartOnSuccess;
			if (doRestart && resultCode != 998) {
				doRestart = true;
			} else {
				doRestart = false;
			}
		} else {
			// Any other code shows its message from AppSettings.userList, and this method returns
			// without finishing the action.
			CommonUtils.createDialogBuilder(activity)
				.setPositiveButton(android.R.string.ok, new SyncCancelClickListener(SyncTaskCallback.this))
				.setNegativeButton(R.string.retry, new SyncRetryClickListener(SyncTaskCallback.this))
				.setOnCancelListener(new SyncCancelListener(SyncTaskCallback.this))
				.setCancelable(true)
				.setTitle(R.string.prompt)
				.setMessage(AppSettings.userList.getErrorMessage(activity, resultCode.intValue()))
				.show();
			return;
		}

		LinkAccountDialog.finishAction(activity, mode, doRestart);
	}
}
