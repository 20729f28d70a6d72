package com.gartabex.freenote;

import android.view.View;

/** Long presses are handled by the view's own timer, so the platform's is swallowed. */
final class LongPressListener implements View.OnLongClickListener {
	LongPressListener(ContentView view) {
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
