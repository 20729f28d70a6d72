/*
 * Animation that grows the title text's top and bottom margins and fades the title mask's black
 * background out as time runs from 0 to 1. It writes into the owner's views on every frame and
 * reports changed bounds, since margins move the layout.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;

final class CollapseAnimation extends Animation {
	final TitleBarController owner;

	CollapseAnimation(TitleBarController owner) {
		this.owner = owner;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) owner.titleText.getLayoutParams();
		// Margins go from 6 to 12 density units and alpha from 176 to 0; at density 2 and time 0.5
		// that is 18 px and alpha 88.
		lp.topMargin = lp.bottomMargin = (int) (6 * AppSettings.density + 6 * AppSettings.density * (interpolatedTime));
		owner.titleText.requestLayout();
		owner.titleMask.setBackgroundColor(CommonUtils.withAlpha((int) (176 * (1 - interpolatedTime)), 0xFF000000));
	}

	@Override
	public final void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public final boolean willChangeBounds() {
		return true;
	}
}
