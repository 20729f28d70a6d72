package com.gartabex.freenote.pencil;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** A check box in the text; tapping it swaps it for one of the other state. */
public class CheckboxSpan extends ImageSpan {
	public final boolean checked;

	public CheckboxSpan(Drawable drawable, boolean checked, int verticalAlignment) {
		super(drawable, verticalAlignment);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		this.checked = checked;
	}
}
