/*
 * Editor action listener for the title field: action id 6 closes the keyboard and hides the title
 * bar with hide(true), consuming the event.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.KeyEvent;
import android.widget.TextView;

import com.selrara.fiinote.util.CommonUtils;

final class ImeDoneListener implements TextView.OnEditorActionListener {
	final TitleBarController owner;

	ImeDoneListener(TitleBarController owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		boolean accept = false;
		// Any other action returns false, so default handling goes on.
		if (actionId == 6) {
			CommonUtils.hideKeyboard(owner.titleText);
			owner.hide(true);
			accept = true;
		}
		return accept;
	}
}
