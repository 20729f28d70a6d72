/*
 * A Linkify transform filter that rewrites each matched link to only its digits and plus signs,
 * ignoring the url argument.
 */
package com.selrara.fiinote.editor.core;

import android.text.util.Linkify;
import android.util.Patterns;

import java.util.regex.Matcher;

final class DigitsTransformFilter implements Linkify.TransformFilter {
	@Override
	public final String transformUrl(Matcher match, String url) {
		return Patterns.digitsAndPlusOnly(match);
	}
}
