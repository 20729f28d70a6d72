/*
 * Positive-button handler of RebateDialog. With a login token it shows LinkAccountDialog with 4
 * and then dismisses, so ResultCancelListener does not run. Otherwise it opens the rebate link and
 * cancels, which does run it.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

import com.selrara.fiinote.dlg.LinkAccountDialog;
import com.selrara.fiinote.editor.ClipboardHelper;

final class ConfirmListener implements DialogInterface.OnClickListener
{
	final RebateDialog owner;
	final RebateInfo info;
	ConfirmListener(RebateDialog f, RebateInfo i)
	{
		owner = f; info = i;
	}
	@Override public final void onClick(DialogInterface dialog, int which)
	{
		ClipboardHelper.copyTextWithToast(owner.activity, "", false);
		if (info.loginToken != null) {
			LinkAccountDialog.showWithExtra(owner.activity, 4, info);
			owner.dialog.dismiss();
		} else {
			RebateDialog.openRebate(owner.activity, info);
			owner.dialog.cancel();
		}
	}
}
