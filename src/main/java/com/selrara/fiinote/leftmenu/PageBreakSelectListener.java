/*
 * Spinner listener that chooses how PDF pages are laid out: it sets two settings and greys out the
 * page-break controls unless the first option is picked.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class PageBreakSelectListener implements AdapterView.OnItemSelectedListener {
	final SettingsPanel panel;
	final Activity activity;

	PageBreakSelectListener(SettingsPanel panel, Activity act) {
		this.panel = panel;
		this.activity = act;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (activity instanceof FiiNote) {
			((FiiNote) activity).noteView.invalidate();
		}
		// Position 0 turns both off, 1 shows the reference line only, 2 shows it and also turns on
		// text reflow; any higher position behaves like 1.
		AppSettings.setShowPdfRefline(position != 0);
		AppSettings.setTextReflow(position == 2);
		// The page-break toggle and its label stay usable only at position 0.
		CommonUtils.setEnabledWithAlpha(panel.pageBreaksToggle, position == 0);
		CommonUtils.setEnabledWithAlpha(activity.findViewById(R.id.set_page_breaks_txt), position == 0);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
