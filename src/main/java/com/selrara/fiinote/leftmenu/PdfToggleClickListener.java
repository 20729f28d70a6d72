/*
 * Click handler for the force-FiiPDF setting. When the plugin compatibility check fails, showMenu
 * is called with layout 0 and no handler on the current host, the setting is forced on and the
 * user is prompted to install the FiiPDF app; otherwise the panel's toggle just flips.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

final class PdfToggleClickListener implements View.OnClickListener {
	final SettingsPanel panel;
	final Activity activity;

	PdfToggleClickListener(SettingsPanel pdfMenu,Activity activity) {
		this.panel =pdfMenu;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (!CommonUtils.isPdfPluginCompatible(activity)) {
			if (activity instanceof BrowserActivity) {
				((BrowserActivity) activity).scrollFrame.showMenu(0, false,false, null,false);
			} else if (activity instanceof FiiNote) {
				((FiiNote) activity).scrollView.showMenu(0, false, false, null,false);
			} else if (activity instanceof CalendarActivity) {
				((CalendarActivity) activity).pageView.showMenu(0, false, false, null,false);
			}
			// The flag is forced on before the prompt, whatever the toggle currently shows.
			AppSettings.setForceFiiPdf(true);
			DialogUtils.showNeedAppPrompt(activity, "FiiPDF",
					"com.selrara.fiipdf","FiiPdf.apk");
		} else {
			// Flip first, then save the state read back from the view, so view and setting agree.
			panel.forcePdfToggle.setSelected(!panel.forcePdfToggle.isSelected());
            AppSettings.setForceFiiPdf(panel.forcePdfToggle.isSelected());
		}
	}
}
