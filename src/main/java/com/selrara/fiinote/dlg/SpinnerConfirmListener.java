/*
 * OK button of the template spinner dialog: it stores the chosen template for the dialog's title
 * and then notifies the listener.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;

final class SpinnerConfirmListener implements DialogInterface.OnClickListener {
	final TemplateSpinnerDialog owner;
	final Spinner choice;
	final int selectedIndex;
	final String title;
	final Activity activity;
	/**
	 * Built in the same order as the spinner entries, so a spinner position indexes it directly.
	 */
	final NoteMeta[] list;
	final View.OnClickListener listener;

	SpinnerConfirmListener(TemplateSpinnerDialog aThis, Spinner choice,
			int selectedIndex, String title, Activity activity, NoteMeta[] list,
			View.OnClickListener listener) {
		owner = aThis;
		this.choice = choice;
		this.selectedIndex = selectedIndex;
		this.title = title;
		this.activity = activity;
		this.list = list;
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int index = choice.getSelectedItemPosition();

		// Nothing is stored and the listener is not called when the choice is unchanged. For
		// example, if the spinner opened at position 2 and was left there, the click does nothing.
		if (index != selectedIndex) {
			// For the "##calendar/" title the chosen dirName goes through
			// NotePreferences.setNtpServer. Any other title stores it in the store NoteRegistry
			// picks for that title, keyed by the title with its section stripped.
			if ("##calendar/".equals(title)) {
				NotePreferences.setNtpServer(activity, list[index].dirName);
			} else {
				NoteRegistry.storeOf(title).setTemplate(activity,
						NoteRegistry.stripSection(title), list[index].dirName);
			}

			if (listener != null) {
				listener.onClick(null);
			}
		}

	}
}
