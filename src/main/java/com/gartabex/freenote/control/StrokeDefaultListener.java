/*
 * Resets the widths to 2 and 4 multiplied by Settings2.density, so 4 and 8 at density 2. It turns
 * smoothing on and then rebuilds the paints from the new settings.
 */
package com.gartabex.freenote.control;

import android.content.DialogInterface;

import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.store.Theme;

/** Back to the first stroke widths: 2 and 4 dp, smoothed. */
final class StrokeDefaultListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Settings2.setStrokeWidths(2 * Settings2.density, 4 * Settings2.density);
		Settings2.setSmooth(true);
		Theme.initPaints();
	}
}
