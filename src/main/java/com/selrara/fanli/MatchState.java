/*
 * Holds scratch data for one similarity call: up to 100 distinct characters, the words seen and
 * their total weight.
 */
package com.selrara.fanli;

import java.util.HashSet;

final class MatchState {
	char[] chars = new char[100];
	int count = 0;
	int wordWeight = 0;
	HashSet<String> words = new HashSet<String>();

	public final boolean containsChar(final char c) {
		for (int i = 0; i < this.count; ++i) {
			if (this.chars[i] == c) {
				return true;
			}
		}
		return false;
	}
}
