/*
 * Dialog click handler whose only action is cancelling that same dialog.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;

final class CancelClickListener4 implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dlg, final int which) {
		dlg.cancel();
	}
}
