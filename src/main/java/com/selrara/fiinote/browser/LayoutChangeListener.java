/*
 * Global-layout listener that acts only after startup succeeded (startupResult 0). It compares the
 * decor view's measured size with the stored screen size. On a change it stores the new size and
 * recomputes landscape, and it reselects the current category if the category manager is showing.
 */
package com.selrara.fiinote.browser;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.selrara.fiinote.config.AppSettings;

final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
	  final BrowserActivity activity;

	  LayoutChangeListener(BrowserActivity act) {
      activity = act;
	  }

		@Override
		public final void onGlobalLayout() {
			if (activity.startupResult == 0) {
				View decor = activity.getWindow().getDecorView();
				int w = decor.getMeasuredWidth();
				int h = decor.getMeasuredHeight();
				// Zero sizes are ignored. For example, 1080x1920 followed by 1920x1080 triggers
				// the update and sets landscape to true.
				if (w != 0 && h != 0 && (w != AppSettings.screenWidth || h != AppSettings.screenHeight)) {
					Log.d("FreeNote", "onConfigurationChanged relayout");
					AppSettings.screenWidth = w;
					AppSettings.screenHeight = h;
					activity.landscape = AppSettings.screenWidth > AppSettings.screenHeight;
					if (activity.categoryManager.isShowing()) {
						activity.categoryManager.selectCategory(activity.categoryManager.currentKey, false, false);
					}
				}
			}
		}
	};
