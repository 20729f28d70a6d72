/*
 * Receives share or view intents, checks storage, empties a "tmp" folder under the app data
 * directory and then runs a SendTask with the action, intent and any URI list under a progress
 * dialog. The same folder is emptied again when the activity is destroyed. getReadableFile turns a
 * URI into a readable, non-empty, non-directory file, or null.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.h.AppStorage;
import com.selrara.fiinote.h.StorageChecker;
import com.selrara.fiinote.l.FileUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.ArrayList;

public class Send2PC extends Activity {

	public File files[] = new File[0];
	public String filePath;

	// 将Uri解析为可读取且非空的文件，失败返回null
	static File getReadableFile(Send2PC activity, Uri uri) {
		if (uri != null) {
			String path = FileUtils.resolvePath(activity, uri);
			// Lookup by display name is tried only when direct path resolution yields null.
			if (path == null) {
				String name = FileUtils.queryName(activity, uri);
				if (name != null)
					path = FileUtils.resolvePathByName(activity, uri, name);
			}
			if (path != null) {
				File file = FileUtils.toFile(path);
				// A missing, unreadable, directory or zero-length file gives null, the same as a
				// failed lookup.
				if (file.exists() && file.canRead() && !file.isDirectory() && file.length() != 0L)
					return file;
				return null;
			}
		}
		return null;
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		AppStorage.prepare(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(0, 0);
		// An empty view keeps the window blank, so only dialogs and toasts appear.
		setContentView(new View(this));
		final Intent intent = getIntent();
		final String action = intent.getAction();
		if (!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_SEND_MULTIPLE.equals(action)
				&& !Intent.ACTION_VIEW.equals(action))
			finish();// 错误的Action
		else {
			ArrayList<Uri> uris = null;// 多文件
			if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
				Object o = intent.getExtras().get(Intent.EXTRA_STREAM);
				// If the stream extra is not an ArrayList, uris stays null and is passed to the
				// task as null.
				uris = (o instanceof ArrayList<?>) ? (ArrayList<Uri>) o : null;
				// A list of 360 URIs shows the toast and closes; 359 is accepted.
				if (uris != null && uris.size() > 359) {
					Toast.makeText(this, "You can not send more than 359 files at once!", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
			}
			// On a nonzero check result the message dialog is shown and the activity is left open
			// rather than finished.
			if(StorageChecker.check(this,false)!=0){
				DialogUtils.showMessageDialog(this, getString(R.string.prompt_sd_fail), getString(R.string.run_app_once));
				return;
			}
			// Leftovers from earlier runs are removed before the task starts.
			FileUtils.clear(new File(AppStorage.getDataDir(), "tmp"));
			new TaskProgressDialog<>(this, R.string.prompt_processing,
					-1,new SendTask(this, action, intent, uris)).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FileUtils.clear(new File(AppStorage.getDataDir(), "tmp"));
	}
	
}
