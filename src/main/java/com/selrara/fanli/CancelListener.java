/*
 * Negative-button handler of RebateDialog; cancel(), unlike dismiss(), also fires the
 * ResultCancelListener set on that dialog.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener
{
	final RebateDialog owner;
	CancelListener(RebateDialog f)
	{
		owner = f;
	}
	@Override public final void onClick(DialogInterface dialog, int which)
	{
		owner.dialog.cancel();
	}
}
