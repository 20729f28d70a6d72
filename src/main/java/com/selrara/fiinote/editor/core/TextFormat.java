package com.selrara.fiinote.editor.core;

/**
 * The character format of a selection, as copied with "copy format" and applied again with "paste
 * format". Flags: 0x01 bold, 0x02 superscript, 0x04 subscript, 0x08 italic, 0x10 underline, 0x20
 * strike, 0x40 text style, 0x80 font size, 0x100 colour, 0x200 highlight.
 */
final class TextFormat {
	int flags;
	int color;
	int highlightColor;
	int fontPercent;
	int styleType;

	/** The five values in the order the paste branch reads them back. */
	@Override
	public final String toString() {
		return flags + "," + color + "," + highlightColor + "," + fontPercent + "," + styleType;
	}
}
