package com.selrara.fiinote.commonviews;

import android.view.View;

/**
 * Opens the text size slider under the guide's size button.
 */
final class ToolbarClickListener implements View.OnClickListener {
	final TextScaleGuide guide;

	ToolbarClickListener(TextScaleGuide guide) {
		this.guide = guide;
	}

	@Override
	public final void onClick(View v) {
		TextScaleGuide.showTextSizePopup(guide, v);
	}
}
