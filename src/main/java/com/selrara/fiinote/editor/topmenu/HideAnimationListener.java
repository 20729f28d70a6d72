/*
 * When an animation ends, this listener hides the title mask view, shows toolbar.menuOther and
 * closes the keyboard over the title text. It calls the editor's onTitleBarHidden only when
 * hideOnEnd is true. Its start and repeat callbacks do nothing.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;
import android.view.animation.Animation;

import com.selrara.fiinote.util.CommonUtils;

final class HideAnimationListener implements Animation.AnimationListener {
	final boolean hideOnEnd;
	final TitleBarController owner;

	HideAnimationListener(TitleBarController owner) {
		this.owner = owner;
		this.hideOnEnd = false;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.titleMaskView.setVisibility(View.INVISIBLE);
		owner.editor.toolbar.menuOther.setVisibility(View.VISIBLE);
		CommonUtils.hideKeyboard(owner.titleText);
		if (hideOnEnd) owner.editor.onTitleBarHidden();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
