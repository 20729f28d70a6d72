/*
 * Click handler that forwards a tap to the configure screen's onBackPressed and ignores which view
 * was tapped.
 */
package com.selrara.fiinote.widget;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	BackClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	@Override
	public final void onClick(View v) {
		configure.onBackPressed();
	}
}
