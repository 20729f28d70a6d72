/*
 * Opens the system contact picker from the helper's host activity with request code 39, showing an
 * error message if the launch throws.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.gartabex.freenote.R;

final class ContactPickTask implements Runnable {
	final AttachmentHelper host;

	ContactPickTask(AttachmentHelper host) {
		this.host = host;
	}

	@Override
	public final void run() {
		final Intent intent = new Intent(Intent.ACTION_PICK,
				Uri.parse("content://com.android.contacts/contacts"));
		try {
			host.host.startActivityForResult(intent, 39);
		} catch (Exception e) {
			host.host.showMessage(R.string.prompt_err_use, Toast.LENGTH_LONG);
		}
	}
}
