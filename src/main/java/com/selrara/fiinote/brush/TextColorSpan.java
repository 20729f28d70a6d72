/*
 * Character span that sets the text color from a public, mutable field, which the color picker
 * changes in place.
 */
package com.selrara.fiinote.brush;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

final class TextColorSpan extends CharacterStyle implements UpdateAppearance, ColorSpanMarker {
	public TextColorSpan(int color){
		this.color = color;
	}
	public int color;
	@Override
	public final void updateDrawState(TextPaint ds) {
		ds.setColor(color);
	}
}
