package com.gartabex.freenote.store;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;

/**
 * Undo history of the editor text. Each recorded edit keeps a copy of the text before it; typing
 * one character after another (kind 2 at the next position) is merged into one step. Kinds: 0 cut,
 * 1 delete, 2 typing, 3 insert or restyle.
 */
public class TextHelper {
	private static final ArrayList<Step> undo = new ArrayList<Step>(), redo = new ArrayList<Step>();
	private static Step current = new Step("", 0);
	private static int lastKind = -1;

	private static class Step {
		final SpannableStringBuilder text;
		final int pos;

		Step(CharSequence text, int pos) {
			this.text = new SpannableStringBuilder(text);
			this.pos = pos;
		}
	}

	public static void resetHistory(CharSequence text, int pos) {
		undo.clear();
		redo.clear();
		current = new Step(text, pos);
		lastKind = -1;
	}

	/** Returns true when the undo or redo counts changed. */
	public static boolean recordEdit(Editable content, int kind, int pos) {
		boolean merge = kind == 2 && lastKind == 2 && pos == current.pos + 1 && redo.isEmpty() && !undo.isEmpty();
		lastKind = kind;
		Step before = current;
		current = new Step(content, pos);
		if (merge) return false;
		boolean hadRedo = !redo.isEmpty();
		redo.clear();
		undo.add(before);
		int max = Settings2.prefs == null ? 50 : Math.max(Settings2.prefs.historySize, 10);
		while (undo.size() > max) undo.remove(0);
		return true;
	}

	public static int undoCount() {
		return undo.size();
	}

	public static int redoCount() {
		return redo.size();
	}

	/** Puts the text back as it was before the last edit; returns the caret, or -1 with none. */
	public static int undo(Editable content) {
		if (undo.isEmpty()) return -1;
		redo.add(current);
		current = undo.remove(undo.size() - 1);
		content.replace(0, content.length(), current.text);
		lastKind = -1;
		return current.pos;
	}

	public static int redo(Editable content) {
		if (redo.isEmpty()) return -1;
		undo.add(current);
		current = redo.remove(redo.size() - 1);
		content.replace(0, content.length(), current.text);
		lastKind = -1;
		return current.pos;
	}

	/** A font family name ("serif", "monospace") stands unless a font file is set. */
	public static void applyFont(String fontName) {
		if (Settings2.prefs.typefacePath == null)
			Settings2.customTypeface = fontName == null ? null : Typeface.create(fontName, Typeface.NORMAL);
	}
}
