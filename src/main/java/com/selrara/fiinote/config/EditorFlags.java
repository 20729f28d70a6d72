package com.selrara.fiinote.config;

/** Flags that the editor reads while it lays out and draws the note. */
public final class EditorFlags {
	/** The page is dark (its colours inverted): its text takes the night foreground. */
	public static boolean dark;

	private EditorFlags() {
	}

	/** The page's dark mode sets the shared paints' colours and the text colour the editor draws in. */
	public static void applyFlag(boolean dark) {
		EditorFlags.dark = dark;
		Paints.applyNightMode(dark);
		Theme.textColor = Paints.colorFg;
	}
}
