/*
 * Routes one panel click according to the host activity's type. HomeActivity is replaced by a new
 * FiiNote, started with the RUN_SELF extra and a fiinote_open data URI. FiiNote, BrowserActivity
 * and CalendarActivity each open their own menu bar or popup helper with false. Any other host
 * ignores the click.
 */
package com.selrara.fiinote.category;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

/**
 * Shop search row: from HomeActivity it restarts the editor on the shop search, in other screens it
 * opens their shop search window.
 */
final class OpenHomeClickListener implements View.OnClickListener {
	final CategoryPanel owner;

	OpenHomeClickListener(CategoryPanel panel) {
		owner = panel;
	}

	public final void onClick(View v) {
		if (owner.activity instanceof HomeActivity) {
			Intent in = new Intent(owner.activity, FiiNote.class);
			in.putExtra("RUN_SELF", true);
			in.setData(Uri.parse("fiinote_open://31"));
			owner.activity.startActivity(in);
			// HomeActivity finishes right after the launch, so the new FiiNote replaces it.
			owner.activity.finish();
		} else if (owner.activity instanceof FiiNote) {
			((FiiNote) owner.activity).menuBar.open(false);
		} else if (owner.activity instanceof BrowserActivity) {
			((BrowserActivity) owner.activity).popupHelper.open(false);
		} else if (owner.activity instanceof CalendarActivity) {
			((CalendarActivity) owner.activity).menuBar.open(false);
		}
	}
}
