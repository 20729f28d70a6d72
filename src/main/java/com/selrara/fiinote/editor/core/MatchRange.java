/*
 * A mutable holder for a match's start and end offsets, its text and its pattern.
 */
package com.selrara.fiinote.editor.core;

import java.util.regex.Pattern;

final class MatchRange {
	public int start;
	public int end;
	public String text;
	public Pattern pattern;
}
