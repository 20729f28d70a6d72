package com.selrara.fiinote.editor.core.write;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.config.AppSettings;

/**
 * Maps toolbar ids from 6 upward to zoom levels from 100 upward, for example id 8 gives 102.
 */
final class ToolbarHandler extends Handler {
	final HwToolbar owner;
	ToolbarHandler(HwToolbar owner) {
		this.owner=owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		if(owner.selectedId>=6 && !owner.activity.isFinishing())
	    {
			final int kSizePoint = owner.selectedId + 100 - 6;
			// Refreshes the write panel only when the colour slot actually changes; the toolbar is
			// updated either way.
			if(kSizePoint!=owner.activity.brushPrefs.getColorIndex())
			{
				owner.activity.brushPrefs.setColorIndex(kSizePoint);
				owner.activity.writePanel.updateIconColors();
			}
	    	owner.activity.menuScroll.refreshToolbar(AppSettings.currentPage != null && AppSettings.currentPage.isDark());
	    }
	}
}
