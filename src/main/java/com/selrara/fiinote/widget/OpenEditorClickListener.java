/*
 * Click handler that asks AttachmentHelper to show its gallery picker for the configure screen,
 * passing the fixed value 37.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.editor.AttachmentHelper;

final class OpenEditorClickListener implements View.OnClickListener {
	final WidgetConfigure configure;

	OpenEditorClickListener(WidgetConfigure cfg) {
		configure = cfg;
	}

	@Override
	public final void onClick(View v) {
		AttachmentHelper.showGalleryPickerFor(//
				configure, //
				37//
		);
	}
}
