/*
 * Checkbox listener that copies its checked state into the panel settings' wantTag5 flag, which
 * SaveClickListener compares to decide on a refresh.
 */
package com.selrara.fanli;

import android.widget.CompoundButton;

final class ConfigToggleE implements CompoundButton.OnCheckedChangeListener {
	final FilterPanel owner;

	ConfigToggleE(FilterPanel panel) {
		owner = panel;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		owner.settings.wantTag5 = isChecked;
	}
}
