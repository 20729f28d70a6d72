/*
 * A Linkify match filter that looks only at the character just before the match.
 */
package com.selrara.fiinote.editor.core;

import android.text.util.Linkify;

// Rejects matches that directly follow an '@'.
final class AtSignMatchFilter implements Linkify.MatchFilter {
	@Override
	public final boolean acceptMatch(CharSequence s, int start, int end) {
		// A match at offset 0 has no preceding character, so it is accepted before charAt(start -
		// 1) could go out of range.
		if (start == 0) {
			return true;
		}
		char previousChar = s.charAt(start - 1);
		return previousChar != '@';
	}
}
