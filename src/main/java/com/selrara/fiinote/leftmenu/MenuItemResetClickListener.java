package com.selrara.fiinote.leftmenu;

import android.view.View;

/**
 * Reloads the template list on click.
 */
final class MenuItemResetClickListener implements View.OnClickListener {
	final TemplateMenu panel;
	MenuItemResetClickListener(TemplateMenu panel1){
		this.panel = panel1;
	}
	@Override
	public final void onClick(View v) {
		TemplateMenu.reloadTemplates(panel);
	}
}
