/*
 * Checkbox listener that stores the first-source flag in the panel's settings and shows or hides
 * the tmall and jd boxes together with it.
 */
package com.selrara.fanli;

import android.view.View;
import android.widget.CompoundButton;

final class ConfigToggleA implements CompoundButton.OnCheckedChangeListener {
	final FilterPanel owner;

	ConfigToggleA(FilterPanel panel) {
		owner = panel;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		owner.settings.hasFirst = isChecked;
		owner.tmallBox.setVisibility(owner.settings.hasFirst ? View.VISIBLE : View.GONE);
		// The negated test gives the same result as the line above, so both boxes are always
		// visible or gone at the same time.
		owner.jdBox.setVisibility(!owner.settings.hasFirst ? View.GONE : View.VISIBLE);
	}
}
