/*
 * Cancel listener of the per-note sync error prompt, also reached through its OK button: reopens a
 * blank UrlDialog for the same FiiNote.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class SyncCancelListener2 implements
DialogInterface.OnCancelListener {
		final SyncResultCallback parent;
		
		SyncCancelListener2(SyncResultCallback parent) {
			this.parent = parent;
		}
		
		@Override
		public final void onCancel(DialogInterface dialog) {
			new UrlDialog(parent.owner.fiiNote, null).show();
		}
}
