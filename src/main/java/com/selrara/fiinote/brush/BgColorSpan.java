/*
 * Character span that paints the background of its text with a public, mutable color, which the
 * color picker changes in place.
 */
package com.selrara.fiinote.brush;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

final class BgColorSpan extends CharacterStyle implements UpdateAppearance, ColorSpanMarker {
	public BgColorSpan(int color){
		this.color = color;
	}
	public int color;
	@Override
	public final void updateDrawState(TextPaint ds) {
		ds.bgColor = color;
	}
}
