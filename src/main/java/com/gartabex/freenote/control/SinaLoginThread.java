package com.gartabex.freenote.control;

/**
 * Stand-in for the sign-in to the microblog service, which is not rebuilt: the login is answered
 * as unreachable, through the dialog's handler like a real answer.
 */
final class SinaLoginThread extends Thread {
	private final SinaDialog dialog;

	SinaLoginThread(SinaDialog dialog, String userName, String password, boolean follow, boolean remember) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.messageHandler.sendEmptyMessage(SinaDialog.MESSAGE_LOGIN_CONN_ERR);
	}
}
