/*
 * Reacts to a change in the handwriting language radio group. It passes the choice, together with
 * the three option buttons, to HandwriteSettingsPanel.applyLanguage.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

/**
 * 写字设置-更新勾选的语言内容
 */
final class LanguageRadioListener implements RadioGroup.OnCheckedChangeListener {
	final HandwriteSettingsPanel parent;
	final FiiNote note;
	final RadioButton firstButton;
	final RadioButton secondButton;
	final RadioButton thirdButton;

	LanguageRadioListener(HandwriteSettingsPanel parent, FiiNote note, RadioButton firstButton,
			RadioButton secondButton, RadioButton thirdButton) {
		this.parent = parent;
		this.note = note;
		this.firstButton = firstButton;
		this.secondButton = secondButton;
		this.thirdButton = thirdButton;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the English button counts as English. Any other checked id, including -1 when the
		// group is cleared, passes false.
		boolean english = checkedId == R.id.language_english;
		
		HandwriteSettingsPanel.applyLanguage(this.parent, this.note, english, 
				this.firstButton, this.secondButton, this.thirdButton);
	}
}
