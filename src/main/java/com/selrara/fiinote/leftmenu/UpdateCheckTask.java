/*
 * Task that fetches update information from the default host and reports the outcome. run makes
 * the request and sets a failure flag. onResult then reads that flag and the returned entry to
 * show an error, a changelog or an up-to-date message, so run must finish before onResult.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.ChangelogDialog;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.ParsedEntry;
import com.gartabex.freenote.R;

final class UpdateCheckTask implements Task {
	boolean failed;
	final UpdateCheckClickListener host;
	
	UpdateCheckTask(UpdateCheckClickListener host) {
		this.host = host;
	}

	private ParsedEntry fetchUpdateInfo() {
		// The flag is reset on each fetch so that an earlier failure does not carry over.
		failed = false;
		ParsedEntry entry = null;
		try {
			byte [] tmp = new byte[512];
			String URL = "https://" + AppSettings.defaultHost+"/check4update2.txt?os=0&v="+AppSettings.newVersionCode;
			entry = HttpClient.fetch(URL, tmp);
		} catch(Exception ww) {
			failed = true;
		}
		return entry;
	}
	
	@Override
	public final Object run() {
		return fetchUpdateInfo();
	}

	@Override
	public final void onResult(Object result) {
		ParsedEntry entry = (ParsedEntry)result;
		if(failed) {
			Toast.makeText(host.activity, R.string.prompt_err_network,Toast.LENGTH_LONG).show();
		} else if(entry != null && entry.value != null && entry.version > AppSettings.newVersionCode) {
			AppSettings.setNewVersionCode(entry.version);
			new ChangelogDialog(host.activity, entry).show();
		} else
			Toast.makeText(host.activity,R.string.app_is_up_to_date, Toast.LENGTH_LONG).show();
	}

}
