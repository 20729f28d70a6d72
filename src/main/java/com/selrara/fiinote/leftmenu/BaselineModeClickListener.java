/*
 * Switches handwriting to mode 5, which the summary labels as word baseline. It checks only the
 * baseline radio button, shows the word spacing and speed panels in place of the spacing summary,
 * and marks ideographic as the language. It then hands off to the panel's shared language routine
 * so the other views and the editor follow.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.RadioButton;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class BaselineModeClickListener implements View.OnClickListener {
	final HandwriteSettingsPanel owner;
	final RadioButton stdButton;
	final RadioButton hCellsButton;
	final RadioButton vCellsButton;
	final RadioButton baselineButton;
	final FiiNote note;

	BaselineModeClickListener(HandwriteSettingsPanel owner, RadioButton stdButton,
			RadioButton hCellsButton, RadioButton vCellsButton, RadioButton baselineButton, FiiNote note) {
		this.owner = owner;
		this.stdButton = stdButton;
		this.hCellsButton = hCellsButton;
		this.vCellsButton = vCellsButton;
		this.baselineButton = baselineButton;
		this.note = note;
	}

	@Override
	public final void onClick(View view) {

		AppSettings.setHandwriteMode(5);
		stdButton.setChecked(false);
		hCellsButton.setChecked(false);
		vCellsButton.setChecked(false);
		baselineButton.setChecked(true);
		// The summary label that normally opens the spacing panel is hidden, because the panel
		// itself is now shown directly.
		owner.wordSpacingText.setVisibility(View.GONE);
		note.findViewById(R.id.set_wordspacing_panel).setVisibility(View.VISIBLE);
		owner.writeSpeedPanel.setVisibility(View.VISIBLE);
		((RadioButton) note.findViewById(R.id.language_english)).setChecked(false);
		((RadioButton) note.findViewById(R.id.language_ideographic)).setChecked(true);

		// Passing false takes the ideographic branch. Since none of the first three buttons is
		// checked, applyLanguage writes mode 5 again and hides the guideline layout.
		HandwriteSettingsPanel.applyLanguage(owner, note, false, stdButton, hCellsButton, vCellsButton);
	}
}
