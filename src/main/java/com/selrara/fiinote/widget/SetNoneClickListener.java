/*
 * Click handler that stores the string "-1" as the page path, unlike the null that
 * ClearNameClickListener stores, and then redraws.
 */
package com.selrara.fiinote.widget;

import android.view.View;

final class SetNoneClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	SetNoneClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	public void onClick(View paramView) {
		configure.settings.pagePath = "-1";
		configure.updatePreview();
	}
}
