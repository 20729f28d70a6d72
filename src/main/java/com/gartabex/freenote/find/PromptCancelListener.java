/*
 * Dismisses the new-note dialog on its cancel button and leaves the calendar and notes unchanged.
 */
package com.gartabex.freenote.find;

import android.content.DialogInterface;

/** No new note. */
final class PromptCancelListener implements DialogInterface.OnClickListener {
	PromptCancelListener(DateWidget widget) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
