/*
 * Sign-out confirmation dialog with a checkbox whose clicks go to CacheCheckListener. The sign-out
 * button hands that checkbox to SaveCheckedListener, and Cancel goes to PlaceholderClickListener.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckedTextView;

import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

public final class UnlinkDialog {
	private final AlertDialog dialog;

	public UnlinkDialog(Activity activity) {
		View view = ViewInflater.inflate(activity, R.layout.dlg_unlink);

		CheckedTextView cbox = (CheckedTextView) view
				.findViewById(R.id.del_cache);

		cbox.setOnClickListener(new CacheCheckListener(this, cbox, activity));

		dialog = new AlertDialog.Builder(activity)
			.setTitle(R.string.prompt)
			.setView(view)
			.setCancelable(true)
			.setPositiveButton(R.string.signout, new SaveCheckedListener(this, activity, cbox))
			.setNegativeButton(android.R.string.cancel, new PlaceholderClickListener(this))
		.create();

	}
	
	public void show(){
		dialog.show();
	}
}
