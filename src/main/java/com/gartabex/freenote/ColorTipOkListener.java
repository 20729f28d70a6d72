/*
 * Turns off the colour tip preference when OK is pressed.
 */
package com.gartabex.freenote;

import android.content.DialogInterface;

import com.gartabex.freenote.store.Settings2;

/** The colour tip is not shown again. */
final class ColorTipOkListener implements DialogInterface.OnClickListener {
	ColorTipOkListener(FreeNote activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Settings2.prefs.colorTip = false;
		// Set after each preference change in these listeners.
		Settings2.dirtyFlag = true;
	}
}
