/*
 * Animation listener that, when the animation ends, hides the panel's category mask as INVISIBLE,
 * so it keeps its layout space, and clears the panel's animating flag.
 */
package com.selrara.fiinote.category;

import android.view.View;
import android.view.animation.Animation;

final class HideAnimationListener implements Animation.AnimationListener
{
	public final void onAnimationEnd(Animation anim)
	{	panel.categoryMask.setVisibility(View.INVISIBLE);
		panel.animating=false;
		
	}
	
	public final void onAnimationRepeat(Animation anim) {}
	
	public final void onAnimationStart(Animation anim) {}
	
	final CategoryPanel panel;

	HideAnimationListener(CategoryPanel panel)
	{
		super();
		this.panel=panel;
	}

}
