/*
 * Callback from the rename TemplateDialog: it reaches the TemplatePanel through the rename
 * listener and rebuilds the template list so the new name appears.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class MenuItemRenameDismissListener implements View.OnClickListener {
	final MenuItemRenameClickListener parent;
	MenuItemRenameDismissListener(MenuItemRenameClickListener v){
		parent = v;
	}
	@Override
	public final void onClick(View v) {
		parent.panel.populateTemplates();
	}
}
