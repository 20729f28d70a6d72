/*
 * Flips the no-fill check, whose selected state means no fill, so the stored default is the
 * inverse: selecting it calls setDefFill(false).
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

final class NoFillToggleListener implements View.OnClickListener {
	final ToolbarSettingsPanel 
	parent;
	NoFillToggleListener(ToolbarSettingsPanel toolbarSettingsPanel) {
		parent=toolbarSettingsPanel;
	}

	@Override
	public final void onClick(View v) {
		boolean t=!parent.fillBar.findViewById(R.id.no_fill_check).isSelected();
		parent.fillBar.findViewById(R.id.no_fill_check).setSelected(t);
		AppSettings.setDefFill(t?false:true);
	}
}
