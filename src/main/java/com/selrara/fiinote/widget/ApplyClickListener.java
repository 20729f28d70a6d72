/*
 * Click handler that passes a tap straight to the configure screen's saveAndFinish and ignores
 * which view was tapped.
 */
package com.selrara.fiinote.widget;

import android.view.View;

final class ApplyClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	ApplyClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	public void onClick(View paramView) {
		configure.saveAndFinish();
	}
}
