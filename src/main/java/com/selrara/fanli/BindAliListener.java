/*
 * Button handler used by RebateHelper.showAliError: a click passes the stored context and record
 * to RebateDialogs.showRebateDialog.
 */
package com.selrara.fanli;

import android.content.Context;
import android.content.DialogInterface;

final class BindAliListener implements DialogInterface.OnClickListener
{
	final Context context;
	final NoteRecord record;
	BindAliListener(Context context, NoteRecord record)
	{
		this.context = context;
		this.record = record;
	}
	@Override public final void onClick(DialogInterface dialog, int which)
	{
		RebateDialogs.showRebateDialog(context, record);
	}
}
