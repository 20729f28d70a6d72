/*
 * Flips the image's selected state and saves the new state as the toggle option setting.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.config.AppSettings;

final class ToggleOptionClickListener implements View.OnClickListener {
	final HandwriteSettingsPanel parent;
	final ImageView imageView;

	ToggleOptionClickListener(HandwriteSettingsPanel parent, ImageView imageView) {
		this.parent = parent;
		this.imageView = imageView;
	}

	@Override
	public final void onClick(View v) {
		// The value is read back from the image after the flip, so the setting and the icon stay
		// equal.
		this.imageView.setSelected(!this.imageView.isSelected());
		AppSettings.setToggleOption(this.imageView.isSelected());
	}
}
