/*
 * Checkbox listener that copies its checked state into the panel settings' skipTags flag, which
 * SaveClickListener compares to decide on a refresh.
 */
package com.selrara.fanli;

import android.widget.CompoundButton;

final class ConfigToggleF implements CompoundButton.OnCheckedChangeListener {
	final FilterPanel owner;

	ConfigToggleF(FilterPanel panel) {
		owner = panel;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		owner.settings.skipTags = isChecked;
	}
}
