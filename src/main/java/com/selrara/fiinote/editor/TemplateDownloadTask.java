/*
 * Downloads a template archive from the default host into the temp file, taking the archive name
 * from that file. It then unpacks the archive into the market folder and opens the template
 * market. The check task goes to the download, and its cancelled flag is read after the transfer
 * and again in onResult; after a cancel, neither the market nor the error toast appears.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

/**
 * Fetches the template archive from the template server into temp, unpacks it into the market
 * folder, then opens the market.
 */
final class TemplateDownloadTask implements Task<Boolean> {
	final File temp;
	final OfflineCheckTask checkTask;
	final Activity activity;
	final File marketDir;

	TemplateDownloadTask(File temp, OfflineCheckTask checkTask, Activity activity, File marketDir) {
		this.temp = temp;
		this.checkTask = checkTask;
		this.activity = activity;
		this.marketDir = marketDir;
	}

	@Override
	public final Boolean run() {
		String url = "https://" + AppSettings.defaultHost + "/template/" + temp.getName();
		// A non-zero download result or a cancel deletes the partial file and fails the task.
		if (HttpClient.download(url, temp, checkTask, null, new byte[8192]) != 0 || checkTask.cancelled) {
			temp.delete();
			return false;
		}
		marketDir.mkdirs();
		boolean ok = CommonUtils.extract(temp, marketDir, true);
		temp.delete();
		return ok;
	}

	@Override
	public final void onResult(Boolean ok) {
		if (checkTask.cancelled) {
			return;
		}
		if (ok != null && ok) {
			TemplateMarket.launchFrom(activity, true);
		} else {
			Toast.makeText(activity, R.string.prompt_restore_err, Toast.LENGTH_LONG).show();
		}
	}
}
