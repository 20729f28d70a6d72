/*
 * Gives each child of the floating actions menu its own expand and collapse animators, one fade
 * and one slide each, and adds them to the menu's shared expandAnimation and collapseAnimation
 * sets as soon as the params are built. The params must be created after the menu's
 * expandDirection is set, because that value decides the slide axis. attachView points all four
 * animators at the child view.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;
import android.view.ViewGroup;

import com.selrara.fiinote.android.animation.PropertyAnimator;

final class FabChildLayoutParams extends ViewGroup.LayoutParams {

	final FloatingActionsMenu menu;
	PropertyAnimator slideIn = new PropertyAnimator(), slideOut = new PropertyAnimator();
	private PropertyAnimator fadeOut, fadeIn;
	
	public FabChildLayoutParams(FloatingActionsMenu menu, ViewGroup.LayoutParams source) {
		super(source);
		this.menu = menu;
		// The fades run alpha from 0 to 1 on expand and from 1 to 0 on collapse. Expand uses the
		// menu's alpha interpolator, and collapse shares one interpolator for fade and slide.
		fadeIn = PropertyAnimator.ofFloat(this, "alpha", new float[] { 0, 1 })
				.copy();
		fadeOut = PropertyAnimator.ofFloat(this, "alpha",
				new float[] { 1, 0 }).copy();
		slideIn.setInterpolator(FloatingActionsMenu.expandInterpolator);
		fadeIn.setInterpolator(FloatingActionsMenu.alphaExpandInterpolator);
		slideOut.setInterpolator(FloatingActionsMenu.collapseInterpolator);
		fadeOut.setInterpolator(FloatingActionsMenu.collapseInterpolator);
		// Directions 0 and 1 slide along Y, and 2 and 3 slide along X. Any other value leaves the
		// slide property name unset.
		switch (menu.expandDirection) {
		case 0:
		case 1:
			this.slideOut.setPropertyName("translationY");
			this.slideIn.setPropertyName("translationY");
			break;
		case 2:
		case 3:
			this.slideOut.setPropertyName("translationX");
			this.slideIn.setPropertyName("translationX");
			break;
		}

		menu.expandAnimation.play(fadeIn);
		menu.expandAnimation.play(slideIn);

		menu.collapseAnimation.play(fadeOut);
		menu.collapseAnimation.play(slideOut);
	}
	
	final public void attachView(View v) {
		fadeOut.setTarget(v);
		slideOut.setTarget(v);
		fadeIn.setTarget(v);
		slideIn.setTarget(v);
	}
}
