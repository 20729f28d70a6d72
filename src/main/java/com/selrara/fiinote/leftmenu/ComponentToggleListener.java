/*
 * Flips the toggle image's selected state and enables or disables an app component through the
 * package manager to match.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.ComponentName;
import android.view.View;
import android.widget.ImageView;

final class ComponentToggleListener implements View.OnClickListener {
	final WidgetEnableSwitches owner;
	final ImageView toggleView;
	final Activity activity;
	final ComponentName component;

	ComponentToggleListener(WidgetEnableSwitches owner, ImageView toggleView, Activity activity,
			ComponentName component) {
		this.owner = owner;
		this.toggleView = toggleView;
		this.activity = activity;
		this.component = component;
	}

	@Override
	public final void onClick(View view) {
		// Selection is flipped first, so the state read on the next line is the new one.
		this.toggleView.setSelected(!this.toggleView.isSelected());
		// 1 and 2 are PackageManager's enabled and disabled component states. The last 1 is the
		// DONT_KILL_APP flag, so the app keeps running after the change.
		this.activity.getPackageManager().setComponentEnabledSetting(this.component,
				this.toggleView.isSelected() ? 1 : 2, 1);
	}
}
