/*
 * Click handler that opens a new CalendarDialog over the binder's activity on each tap.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.dlg.CalendarDialog;

final class ShowDialogClickListener implements View.OnClickListener {
	final MainMenuBinder binder;

	ShowDialogClickListener(MainMenuBinder binder) {
		this.binder = binder;
	}

	@Override
	public final void onClick(View v) {
		new CalendarDialog(binder.activity).show();
	}
}
