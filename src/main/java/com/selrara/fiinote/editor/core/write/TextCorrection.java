package com.selrara.fiinote.editor.core.write;

/**
 * One run of handwritten characters in [start, end) waiting for recognition: text is the request
 * sent for it, replacement the recognised text (null while none, or when the user skips it).
 */
public final class TextCorrection {
	public final int start;
	public final int end;
	public final String text;
	public String replacement;

	public TextCorrection(int start, int end, String text) {
		this.start = start;
		this.end = end;
		this.text = text;
	}
}
