/*
 * Click handler that closes the configure screen by calling its finish directly rather than going
 * through onBackPressed.
 */
package com.selrara.fiinote.widget;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	CloseClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	@Override
	public final void onClick(View v) {
		configure.finish();
	}
}
