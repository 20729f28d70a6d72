/*
 * Maps the checked ideographic method button to a handwrite mode: standard is 1, horizontal two
 * cells 2, vertical two cells 3, and anything else 5. The guideline layout is shown only for the
 * two-cell modes.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.RadioGroup;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class WriteMethodListener implements RadioGroup.OnCheckedChangeListener {
	final HandwriteSettingsPanel owner;
	final FiiNote note;

	WriteMethodListener(HandwriteSettingsPanel owner, FiiNote note) {
		this.owner = owner;
		this.note = note;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.write_std) {
			AppSettings.setHandwriteMode(1);
			note.findViewById(R.id.guideline_layout).setVisibility(View.GONE);
		} else if (checkedId == R.id.write_h_2cells) {
			AppSettings.setHandwriteMode(2);
			note.findViewById(R.id.guideline_layout).setVisibility(View.VISIBLE);
		} else if (checkedId == R.id.write_v_2cells) {
			AppSettings.setHandwriteMode(3);
			note.findViewById(R.id.guideline_layout).setVisibility(View.VISIBLE);
		} else {
			// Any other id lands here, including the baseline button and the -1 that RadioGroup
			// reports when its check is cleared.
			AppSettings.setHandwriteMode(5);
			note.findViewById(R.id.guideline_layout).setVisibility(View.GONE);
		}
	}
}
