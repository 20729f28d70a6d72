/*
 * Click on the underlined about text in RebateDialog: from ShareIn it opens note "30" through
 * ImportHelper, otherwise FanliPanel. It then calls dismiss(), so ResultCancelListener does not
 * run.
 */
package com.selrara.fanli;

import android.view.View;

import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.dialogs.ImportHelper;

final class ResultClickListener implements View.OnClickListener
{
	final RebateDialog owner;
	ResultClickListener(RebateDialog f){
		owner = f;
	}
	@Override public final void onClick(View v)
	{
		if (owner.activity instanceof ShareIn) {
			ImportHelper.openNote(owner.activity, "30");
		} else {
			FanliPanel.open(owner.activity);
		}
		owner.dialog.dismiss();
	}
}
