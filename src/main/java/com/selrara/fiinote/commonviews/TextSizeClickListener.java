package com.selrara.fiinote.commonviews;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;

/**
 * OK of the guide: hides it, and a text scale other than the stored one is stored and the screen
 * built again at that scale.
 */
final class TextSizeClickListener implements View.OnClickListener {
	final TextScaleGuide guide;

	TextSizeClickListener(TextScaleGuide guide) {
		this.guide = guide;
	}

	@Override
	public final void onClick(View v) {
		guide.hide();
		if (AppSettings.getInstance(guide.activity).dpiScale != guide.textScale) {
			AppSettings.getInstance(guide.activity).dpiScale = guide.textScale;
			AppSettings.getInstance(guide.activity).save();
			AppSettings.loadResources(guide.activity);
			guide.activity.recreate();
		}
	}
}
