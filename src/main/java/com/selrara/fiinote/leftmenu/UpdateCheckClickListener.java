package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class UpdateCheckClickListener implements View.OnClickListener {
	final SettingsPanel2 owner;
	final Activity activity;
	
	UpdateCheckClickListener(SettingsPanel2 owner, Activity a) {
		this.owner = owner;
		this.activity = a;
	}

	@Override
	public final void onClick(View v) {
		// The check runs when a new version is known and it exceeds the current version;
		// otherwise this branch handles the click locally, falling through to the check only
		// when no version is known and no old PDF plugin needs replacing.
		if(!(AppSettings.newVersionCode != 0 && AppSettings.getInstance(activity).versionCode < AppSettings.newVersionCode)) {
			int ver = CommonUtils.getPdfPluginVersion((Context) activity);
			// an old PDF plugin is installed: offer the newer one
			if(ver > 0 && ver < 6) {
				DialogUtils.showNeedAppPrompt(activity, "FiiPDF 3.0.2","com.selrara.fiipdf","FiiPdf.apk");
			} else if(AppSettings.newVersionCode != 0) Toast.makeText(activity,R.string.app_is_up_to_date, Toast.LENGTH_LONG).show();
			if((ver > 0 && ver < 6) || AppSettings.newVersionCode != 0) return;
		}

		// A message resource and -1 are passed; the network request runs through the task, not on
		// this listener.
		TaskProgressDialog dlg = new TaskProgressDialog(activity, R.string.prompt_processing, -1, new UpdateCheckTask(this));
		dlg.show();
	}
}
