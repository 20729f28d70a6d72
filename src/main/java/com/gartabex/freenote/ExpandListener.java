/*
 * Checks the percent typed into a prompt, and only scales the floating picture when it is in
 * range.
 */
package com.gartabex.freenote;

import com.gartabex.freenote.control.ValueChecker;

/** Scales the floating picture to the percent entered, from 10 to 500. */
final class ExpandListener implements ValueChecker {
	private final PicView view;

	ExpandListener(PicView view) {
		this.view = view;
	}

	@Override
	public int validate(String text) {
		int percent;
		try {
			percent = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			// A nonzero return is a message id that rejects the input. Zero accepts it.
			return R.string.prompt_error;
		}
		if (percent < 10 || percent > 500) return R.string.prompt_error;
		// Valid input is still accepted when no picture is floating, even though nothing changes.
		if (view.layer == null) return 0;
		// Entering "150" scales by 1.5f and "50" by 0.5f, while "600" is rejected at the range
		// check.
		view.layer.scale(percent / 100f);
		view.isDirty = true;
		view.invalidate();
		return 0;
	}
}
