package com.gartabex.freenote.util;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/** Colour and weight of a range of the text. */
public class Utils {
	/** The range takes the colour; colour spans lying inside it go. */
	public static void applyColor(Editable text, int start, int end, int color) {
		for (ForegroundColorSpan s : text.getSpans(start, end, ForegroundColorSpan.class))
			if (text.getSpanStart(s) >= start && text.getSpanEnd(s) <= end) text.removeSpan(s);
		text.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/** The range becomes bold, or plain with bold false. */
	public static void applyWeight(Editable text, int start, int end, boolean bold) {
		for (StyleSpan s : text.getSpans(start, end, StyleSpan.class)) {
			if (s.getStyle() != Typeface.BOLD) continue;
			int ss = text.getSpanStart(s), se = text.getSpanEnd(s), flags = text.getSpanFlags(s);
			text.removeSpan(s);
			if (ss < start) text.setSpan(new StyleSpan(Typeface.BOLD), ss, start, flags);
			if (se > end) text.setSpan(new StyleSpan(Typeface.BOLD), end, se, flags);
		}
		if (bold) text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
