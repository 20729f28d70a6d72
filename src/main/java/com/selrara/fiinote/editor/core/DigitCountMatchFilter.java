/*
 * A Linkify match filter that counts the digits inside the match range.
 */
package com.selrara.fiinote.editor.core;

import android.text.util.Linkify;

// Accepts matches that contain at least five digits.
final class DigitCountMatchFilter implements Linkify.MatchFilter {
	@Override
	public final boolean acceptMatch(CharSequence s, int start, int end) {
		int count = 0;
		for (int i = start; i < end; i++) {
			if (Character.isDigit(s.charAt(i))) {
				count++;
				// Returns at the fifth digit. For example, "12-34-5" passes at the '5', while
				// "1234" reaches the end and is rejected.
				if (count < 5) continue;
				return true;
			}
		}
		return false;
	}
}
