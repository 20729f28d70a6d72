/*
 * Flips the panel's word-recognition icon and saves its new selected state as the recognize-words
 * setting.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;

final class ToggleStateClickListener implements View.OnClickListener {
	final HandwriteSettingsPanel parent;

	ToggleStateClickListener(HandwriteSettingsPanel parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(View v) {
		this.parent.recogWordsIcon.setSelected(!this.parent.recogWordsIcon.isSelected());
		AppSettings.setRecogWords(this.parent.recogWordsIcon.isSelected());
	}
}
