/*
 * Leaves the note screen for the browser screen. It saves state, records on the navigation stack
 * how to come back, starts the browser activity, and finishes this one with a slide animation.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.NavigationHelper;
import com.selrara.fiinote.dlg.UrlDialog;
import com.gartabex.freenote.R;

final class OpenBrowserRunnable implements Runnable {
	
	final FiiNote note; final boolean openAsSelf; final boolean showCurrPage;
	OpenBrowserRunnable(FiiNote note, boolean openAsSelf, boolean showCurrPage) {
		this.note = note;
		this.openAsSelf = openAsSelf;
		this.showCurrPage = showCurrPage;
	}
	
	public final void run() {

		// Any URL on the clipboard is kept before leaving, so the browser can offer it.
		UrlDialog.pasteClipboardUrl(note);
		note.saveState();
		// With openAsSelf the stack is reset and a null entry pushed; otherwise an intent that
		// reopens this screen with RUN_SELF is pushed.
		if (openAsSelf) {
			NavigationHelper.reset();
			NavigationHelper.push(null,
					5, 2);
		} else {
			Intent intent = new Intent(note, FiiNote.class);
			intent.putExtra("RUN_SELF", true);
			NavigationHelper.push(intent,
					1, 2);
		}
		Intent intent = new Intent(note, BrowserActivity.class);
		// The browser is told to show the current page only when showCurrPage is set.
		if (showCurrPage) {
			intent.putExtra("SHOW_CURR_PAGE", true);
		}
		note.startActivity(intent);
		note.finish();
		// The transition is set right after startActivity and finish, which is when it takes
		// effect for this switch.
		note.overridePendingTransition(R.anim.a_left_to_right, R.anim.left_to_right);
	}
}
