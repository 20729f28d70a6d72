/*
 * Flips the page-zoom checkbox and stores zoom mode 1 when it ends up checked and 2 otherwise. The
 * zoom seek bar is enabled only while page zoom is off, and then the template line is refreshed.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;

final class CheckboxToggleClick implements View.OnClickListener {
	final PropertiesPanel menu;

	CheckboxToggleClick(PropertiesPanel menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(View view) {
		this.menu.pageZoomCheck.setChecked(!this.menu.pageZoomCheck.isChecked());
		AppSettings.current.setZoomMode(this.menu.pageZoomCheck.isChecked() ? 1 : 2);
		CommonUtils.setViewEnabled(this.menu.zoomSeekBar, !AppSettings.current.isPageZoom());
		this.menu.refreshTemplate();
	}
}
