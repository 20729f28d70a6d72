/*
 * Removes the page link from the alarm being edited, clearing both the shown text and the alarm's
 * stored path.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class ClearTextClickListener implements View.OnClickListener {
	final AlarmPanel panel;

	ClearTextClickListener(AlarmPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View v) {
		this.panel.pageLinkText.setText(null);
		this.panel.currentAlarm.path = null;
	}
}
