/*
 * Animation listener that acts only when the animation ends. It hides the second line in notebook
 * view (pageType -1) and the search toolbar in any other view; start and repeat events are
 * ignored.
 */
package com.selrara.fiinote.browser;

import android.view.View;
import android.view.animation.Animation;

final class HideAnimationListener implements Animation.AnimationListener {
	 final BrowserActivity activity;

	 HideAnimationListener(BrowserActivity activity) {
	 	this.activity = activity;
	 }

	 @Override
	 public final void onAnimationEnd(Animation animation) {
		      if (activity.pageType == -1) {
		         // INVISIBLE rather than GONE keeps the view's space in the layout.
		         activity.secondLine.setVisibility(View.INVISIBLE);
		      } else {
                activity.searchToolbar.setVisibility(View.INVISIBLE);
          }
   }

	 @Override
	 public final void onAnimationRepeat(Animation animation) {
   }

	 @Override
	 public final void onAnimationStart(Animation animation) {
   }
};
