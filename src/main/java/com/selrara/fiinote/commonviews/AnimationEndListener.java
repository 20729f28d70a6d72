/*
 * After the guide's closing animation ends, restores the background style kept in the guide's
 * layout and, when the activity is Refreshable, calls its refresh2.
 */
package com.selrara.fiinote.commonviews;

import android.view.animation.Animation;

/**
 * When the guide's closing fade ends, the background it replaced comes back.
 */
final class AnimationEndListener implements Animation.AnimationListener {
	final TextScaleGuide guide;

	AnimationEndListener(TextScaleGuide guide) {
		this.guide = guide;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		BgView.applyState(guide.activity, guide.guideLayout.bgStyle);
		if (guide.activity instanceof Refreshable)
			((Refreshable) guide.activity).refresh2();
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
