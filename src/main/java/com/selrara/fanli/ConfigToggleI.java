/*
 * Checkbox listener that copies its checked state into the panel settings' includeBrand flag,
 * which SaveClickListener compares to decide on a refresh.
 */
package com.selrara.fanli;

import android.widget.CompoundButton;

final class ConfigToggleI implements CompoundButton.OnCheckedChangeListener {
	final FilterPanel owner;

	ConfigToggleI(FilterPanel panel) {
		owner = panel;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		owner.settings.includeBrand = isChecked;
	}
}
