/*
 * When adjust gets the clock popup layout's id, it sets one text size and makes a FrameLayout span
 * its parent's width with 10-unit side margins.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class HwClockPopupLayoutAdjuster implements LayoutAdjuster {

	@Override
	public final void adjust(View root, int id) {
		// Any other id is ignored; the speed text gets 13 * density / spDensity sp, for example
		// 6.5 sp at density 1 and spDensity 2.
		if (id == R.layout.hwclock_popup) {
			((TextView)root.findViewById(R.id.hw_write_speed_txt)).setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			FrameLayout frameLayout = (FrameLayout)root.findViewById(R.id.id8114);
			LayoutParams layoutParams = (LayoutParams)frameLayout.getLayoutParams();
			// FILL_PARENT has the same value as MATCH_PARENT; at density 3 each side margin below
			// is 30 pixels.
			layoutParams.width = LayoutParams.FILL_PARENT;
			layoutParams.height = 0;
			layoutParams.leftMargin = (int)(10 * AppSettings.density);
			layoutParams.rightMargin = (int)(10 * AppSettings.density);
			frameLayout.setLayoutParams(layoutParams);
		}
	}
}
