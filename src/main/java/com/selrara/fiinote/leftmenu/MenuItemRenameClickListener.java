/*
 * Opens a TemplateDialog to rename the template selected in TemplatePanel's spinner, passing its
 * title and folder name. MenuItemRenameDismissListener repopulates the panel's list when the
 * dialog calls back.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.dlg.TemplateDialog;
import com.selrara.fiinote.editor.FiiNote;

final class MenuItemRenameClickListener implements View.OnClickListener {
	
	final TemplatePanel panel;
	final FiiNote note;
	
	MenuItemRenameClickListener(TemplatePanel panel1,FiiNote note1)
	{
		this.panel = panel1;
		this.note = note1;
	}
	
	public final void onClick(View v) {
		int spos=panel.templateSpinner.getSelectedItemPosition();
		// The spinner position with no template behind it, and a template without a title, both
		// get no dialog.
		if(spos==panel.templates.length)return;
		String oldName=panel.templates[spos].title;
		if(oldName!=null)
		{
			new TemplateDialog(note, oldName,false,new MenuItemRenameDismissListener(this),panel.templates[spos].dirName).show();
		}
	}
}
