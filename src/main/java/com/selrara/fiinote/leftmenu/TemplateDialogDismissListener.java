/*
 * Callback from the TemplateDialog opened by TemplateChoiceClickListener: it walks back through
 * that listener to the TemplatePanel and repopulates its template list.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class TemplateDialogDismissListener implements View.OnClickListener {
	final TemplateChoiceClickListener parent;
	TemplateDialogDismissListener(TemplateChoiceClickListener v){
		parent=v;
	}
	@Override
	public final void onClick(View v) {
		parent.owner.panel.populateTemplates();
	}
}
