/*
 * Opens a single-choice list of user template titles over the template name dialog. Picking one
 * fills the name field through TemplateItemClickListener.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

final class TemplatePickListener implements View.OnClickListener {
	final TemplateDialog owner;
	final FiiNote note;
	final String[] nameList;
	final TextView txtName;
	final NoteMeta[] list;

	TemplatePickListener(TemplateDialog aThis, FiiNote note,
			String[] nameList, TextView txtName, NoteMeta[] list) {
		owner = aThis;
		this.note = note;
		this.nameList = nameList;
		this.txtName = txtName;
		this.list = list;
	}

	@Override
	public void onClick(View v) {
		// The -1 means no item starts checked. The picker closes on the back key or an outside
		// touch.
		AlertDialog alert3 = CommonUtils
				.createDialogBuilder((Context) note)
				.setSingleChoiceItems(nameList, -1,
						new TemplateItemClickListener(this))
				.setCancelable(true).create();
		alert3.setCanceledOnTouchOutside(true);
		alert3.show();
	}
}
