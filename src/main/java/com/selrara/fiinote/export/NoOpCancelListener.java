/*
 * Handles dialog cancellation by doing nothing; cancelling triggers no further action.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

final class NoOpCancelListener implements DialogInterface.OnCancelListener {
	@Override
	public final void onCancel(DialogInterface dialog) {
	}
}
