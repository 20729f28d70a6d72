/*
 * Button handler that makes a new page from the template through
 * TemplatePanel.newPageFromTemplate. MenuItemOpenClickListener uses the same call when no page is
 * created.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class MenuItemResetClickListener implements View.OnClickListener {
	final TemplatePanel panel;
	MenuItemResetClickListener(TemplatePanel panel1){
		this.panel = panel1;
	}
	@Override
	public final void onClick(View v) {
		TemplatePanel.newPageFromTemplate(panel);
	}
}
