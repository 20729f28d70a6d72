package com.gartabex.freenote.control;

import android.content.DialogInterface;

import com.gartabex.freenote.R;

/** Opening an account needs the microblog service, which this build does not reach. */
final class SinaRegisterListener implements DialogInterface.OnClickListener {
	private final SinaDialog dialog;

	SinaRegisterListener(SinaDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		dialog.showErr(R.string.prompt_conn_error);
	}
}
