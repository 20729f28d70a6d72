package com.gartabex.freenote;

import android.content.DialogInterface;

import com.gartabex.freenote.store.Settings2;

/** Sets what the menu key does, on a press or on a long press. */
final class CustomChoiceListener implements DialogInterface.OnClickListener {
	private final boolean longClick;

	CustomChoiceListener(FreeNote activity, boolean longClick) {
		this.longClick = longClick;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (longClick) Settings2.prefs.longPressAction = which;
		else Settings2.prefs.softKeyMode = which;
		Settings2.dirtyFlag = true;
		dialog.dismiss();
	}
}
