/*
 * Handles the choice in the save-as-template dialog. It opens a TemplateDialog for the template
 * selected in the panel, with save true for any choice except the first, then dismisses the choice
 * dialog.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.dlg.TemplateDialog;

final class TemplateChoiceClickListener implements DialogInterface.OnClickListener {
	final SaveAsTemplateClickListener owner;
	TemplateChoiceClickListener(SaveAsTemplateClickListener s){
		owner=s;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		int spos=owner.panel.templateSpinner.getSelectedItemPosition();
		// The spinner position with no template aborts before the dismiss, so the choice dialog
		// stays open.
		if(spos==owner.panel.templates.length)return;
		boolean save=which!=0;
		new TemplateDialog(owner.note,
						owner.panel.templates[spos].title,save,
						new TemplateDialogDismissListener(this) ,null).show();
		dialog.dismiss();
	}
}
