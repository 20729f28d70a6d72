/*
 * Scores how alike two titles are, from 0 to 100. It checks the CJK characters and alphanumeric
 * words of the shorter text against those of the longer one, using a single static MatchState that
 * is reset at the start of each call.
 */
package com.selrara.fanli;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextSimilarity {
	private static final Pattern WORD_PATTERN = Pattern.compile("[A-Za-z0-9]+");

	private static MatchState state = new MatchState();

	public static int similarityPercent(final String text1, final String text2) {

		state.count = 0;
		state.words.clear();
		state.wordWeight = 0;

		String a;
		String b;

		// At equal lengths text2 becomes the longer side a.
		if (text1.length() > text2.length()) {
			a = text1;
			b = text2;
		} else {
			a = text2;
			b = text1;
		}

		for (char c : a.toCharArray()) {
			if (c >= 0x4E00 && c <= 0x9FA5) {
				// Only the first 100 distinct characters of a are kept, so later matches in b
				// count as misses.
				if (state.count != state.chars.length && state.containsChar(c) == false) {
					state.chars[state.count++] = c;
				}
			}
		}

		Matcher matcher = WORD_PATTERN.matcher(a);
		while (matcher.find()) {
			a = matcher.group();
			if (state.words.add(a)) {
				// Words weigh half their length, with a floor of 2: "iPhone12" weighs 4 and "X1"
				// weighs 2.
				state.wordWeight += Math.max(a.length() / 2, 2);
			}
		}

		int positive = 0;
		int negative = 0;

		int wordPositive = 0;
		int wordNegative = 0;

		for (char c : b.toCharArray()) {
			if (c >= 0x4E00 && c <= 0x9FA5) {
				if (state.containsChar(c)) {
					positive++;
				} else {
					negative++;
				}
			}
		}

		matcher = WORD_PATTERN.matcher(b);

		while (matcher.find()) {

			a = matcher.group();

			if (state.words.contains(a)) {
				wordPositive += Math.max(a.length() / 2, 2);
			} else {
				wordNegative += Math.max(a.length() / 2, 2);
			}
		}

		positive += wordPositive;

		// The denominator is at least the weight of the longer text. This keeps a short subset
		// from scoring 100. If neither text has CJK characters or words, the score is 0.
		final int denominator = Math.max(negative + wordNegative + positive, state.wordWeight + state.count);
		// With a "苹果手机 iPhone12" and b "苹果 iPhone12", positive is 2 + 4 = 6 and the denominator is
		// max(6, 4 + 4) = 8, so the score is 75.
		return denominator == 0 ? 0 : (positive) * 100 / denominator;
	}
}
