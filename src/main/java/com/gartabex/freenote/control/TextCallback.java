package com.gartabex.freenote.control;

/** Callback of a TextDialog. */
public interface TextCallback {
	void onDialogAttached(TextDialog dialog);

	void onOk();
}
