/*
 * Starts the backup action intent from the given activity. If the launch succeeds, the activity is
 * refreshed when it supports that and is then finished. If startActivity throws, a prompt to
 * obtain the helper app is shown and the activity stays open.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;

import com.selrara.fiinote.commonviews.Refreshable;
import com.selrara.fiinote.dlg.DialogUtils;
import com.gartabex.freenote.R;

final class BackupLaunchTask implements Runnable {
	final String[] backupFolders = null;
	final Activity activity;

	BackupLaunchTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		final Intent intent = new Intent("com.selrara.action.BACKUP");
		// With a folder list, the intent also carries the folders and the app name, grants read
		// access and is excluded from recents. Otherwise only the task flags are set.
		if (backupFolders != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra("FIIBACKUP_FOLDERS", backupFolders);
			intent.putExtra("FIIBACKUP_DESC", activity.getString(R.string.app_name));
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
        try {
			activity.startActivity(intent);
			if (activity instanceof Refreshable) {
				((Refreshable) activity).refresh2();
			}
			activity.finish();

		} catch (Exception e) {
			DialogUtils.showNeedAppPrompt(activity, activity.getString(R.string.app_cloud_helper), "com.selrara.fiibackup", "FiiBackup.apk");
		}
	}
}
