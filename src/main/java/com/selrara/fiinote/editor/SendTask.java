/*
 * Uploads shared files to the linked host in the background. run turns the shared Uris into
 * readable files, keeps them in the activity's files array, and posts each file's bytes in its own
 * request, counting the replies that are not null; onResult toasts that count over the total and
 * closes the activity.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sends the shared files, one request each, to the computer the app is linked with, and reports
 * how many arrived.
 */
final class SendTask implements Task<Integer> {
	final Send2PC activity;
	final String action;
	final Intent intent;
	final ArrayList<Uri> uris;

	SendTask(Send2PC activity, String action, Intent intent, ArrayList<Uri> uris) {
		this.activity = activity;
		this.action = action;
		this.intent = intent;
		this.uris = uris;
	}

	@Override
	public final Integer run() {
		ArrayList<File> list = new ArrayList<File>();
		if (uris != null) {
			for (Uri uri : uris) {
				File file = Send2PC.getReadableFile(activity, uri);
				if (file != null) {
					list.add(file);
				}
			}
		} else {
			// Without a Uri list, a VIEW intent holds its one Uri as data, and other actions hold
			// it as the EXTRA_STREAM extra.
			Uri uri = Intent.ACTION_VIEW.equals(action) ? intent.getData() : (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
			File file = Send2PC.getReadableFile(activity, uri);
			if (file != null) {
				list.add(file);
			}
		}
		// onResult takes the total from this array, and unreadable Uris are dropped before it is
		// built, so 3 Uris with 1 unreadable show as n/2.
		activity.files = list.toArray(new File[0]);
		int sent = 0;
		for (File file : activity.files) {
			try {
				byte[] data = CommonUtils.readFile(file.getAbsolutePath());
				String url = "https://" + AppSettings.defaultHost + "/send2pc.jsp?name=" + URLEncoder.encode(file.getName(), "UTF-8");
				if (data != null && HttpClient.post(url, data, null, new byte[2048]) != null) {
					sent++;
				}
			} catch (Exception e) {
			}
		}
		return sent;
	}

	@Override
	public final void onResult(Integer sent) {
		Toast.makeText(activity, sent + "/" + activity.files.length, Toast.LENGTH_LONG).show();
		activity.finish();
	}
}
