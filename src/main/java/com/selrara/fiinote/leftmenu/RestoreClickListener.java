/*
 * Shows a restore dialog offering the first two entries of the restore_options array, with
 * RestoreOptionListener acting on the choice.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class RestoreClickListener implements View.OnClickListener {
	final SettingsPanel panel;
	final Activity activity;

	RestoreClickListener(SettingsPanel panel,Activity act) {
		this.panel = panel;
		this.activity = act;
	}

	@Override
	public final void onClick(View view) {
		// Storage is checked before the dialog opens.
		PathUtils.checkStorage(true);
		// The -1 checked index preselects nothing, so the user must tap an option; the dialog can
		// be cancelled with back and, set below, by touching outside.
		AlertDialog dialog = CommonUtils
				.createDialogBuilder(activity)
				.setTitle(R.string.restore)
				.setSingleChoiceItems(
						new String[] { activity.getResources().getStringArray(
								R.array.restore_options)[0],
								activity.getResources().getStringArray(
										R.array.restore_options)[1] }, -1,
						new RestoreOptionListener(this)).setCancelable(true)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
