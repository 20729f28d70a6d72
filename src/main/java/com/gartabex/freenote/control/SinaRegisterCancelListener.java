/*
 * Cancel of the register prompt only dismisses it, and the SinaDialog passed in is ignored.
 */
package com.gartabex.freenote.control;

import android.content.DialogInterface;

/** No new account. */
final class SinaRegisterCancelListener implements DialogInterface.OnClickListener {
	SinaRegisterCancelListener(SinaDialog dialog) {
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
	}
}
