/*
 * Click handler that sets the widget's page path to null and redraws the preview.
 * SetNoneClickListener stores "-1" instead.
 */
package com.selrara.fiinote.widget;

import android.view.View;

final class ClearNameClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	ClearNameClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	public void onClick(View paramView) {
		{
			configure.settings.pagePath = null;
		}
		configure.updatePreview();
	}
}
