/*
 * Parses the degrees typed into a prompt and turns the floating picture by that amount.
 */
package com.gartabex.freenote;

import com.gartabex.freenote.control.ValueChecker;

/** Turns the floating picture by the degrees entered. */
final class RotateListener implements ValueChecker {
	private final PicView view;

	RotateListener(PicView view) {
		this.view = view;
	}

	@Override
	public int validate(String text) {
		int degrees;
		try {
			degrees = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return R.string.prompt_error;
		}
		// Valid input is accepted even when no picture is floating.
		if (view.layer == null) return 0;
		// There is no range check. 450 turns by 90, and since Java's remainder keeps the sign,
		// -450 turns by -90.
		view.layer.rotate(degrees % 360);
		view.isDirty = true;
		view.invalidate();
		return 0;
	}
}
