package com.selrara.fiinote.config;

/** Flags that the editor reads while it lays out the note. */
public final class EditorFlags {
	/** Rich display: the text keeps its spans' sizes and alignment. */
	public static boolean richDisplay;

	private EditorFlags() {
	}

	public static void applyFlag(boolean rich) {
		richDisplay = rich;
	}
}
