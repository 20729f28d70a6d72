/*
 * Flips the grid check and stores it as 1 or 0 with AppSettings.setDefGrid; when the host is a
 * FiiNote whose toolType is 3, it also sets the editor's cursor layer to mode 0 and redraws.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

final class GridToggleListener implements View.OnClickListener {
	final ToolbarSettingsPanel 
	parent;
	GridToggleListener(ToolbarSettingsPanel toolbarSettingsPanel) {
		parent=toolbarSettingsPanel;
	}

	@Override
	public final void onClick(View v) {
		boolean t=!parent.gridContainerCheck.isSelected();
		parent.gridContainerCheck.setSelected(t);
		AppSettings.setDefGrid(t?1:0);
		if(parent.hostActivity instanceof FiiNote && ((FiiNote) parent.hostActivity).toolType==3) {
			((FiiNote) parent.hostActivity).editor.cursorLayer.setMode(0);
			((FiiNote) parent.hostActivity).editor.invalidate();
		}
	}
}
