/*
 * Completes FptBar's animated hide: when the shrink ends it clears the animating flag, sets the
 * pin icon, removes the bar from layout and scrolls the editor to its end.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;
import android.view.animation.Animation;

import com.gartabex.freenote.R;

final class HideAnimationListener implements Animation.AnimationListener {
	final FptBar owner;
	HideAnimationListener(FptBar owner) {
		this.owner=owner;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		owner.animating=false;
		owner.closeButton.setImageResource(R.drawable.audio_pin);
		owner.bar.setVisibility(View.GONE);
		owner.editView.scrollToEnd();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
