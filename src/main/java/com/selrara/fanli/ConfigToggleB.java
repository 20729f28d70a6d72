/*
 * Checkbox listener that stores the second-source flag in the panel's settings and shows the panel
 * view only while that flag is on.
 */
package com.selrara.fanli;

import android.view.View;
import android.widget.CompoundButton;

final class ConfigToggleB implements CompoundButton.OnCheckedChangeListener {
	final FilterPanel owner;

	ConfigToggleB(FilterPanel panel) {
		owner = panel;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		owner.settings.hasSecond = isChecked;
		owner.panelView
				.setVisibility(owner.settings.hasSecond ? View.VISIBLE : View.GONE);
	}
}
