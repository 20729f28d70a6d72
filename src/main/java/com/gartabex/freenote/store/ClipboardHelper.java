package com.gartabex.freenote.store;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;

/**
 * The system clipboard holds the plain text; the last copy made here is kept with its spans, so a
 * paste of that same text brings back pictures and handwriting.
 */
public class ClipboardHelper {
	public static SpannableStringBuilder cache;

	public static void writeClip(Context context, Editable text) {
		cache = new SpannableStringBuilder(text);
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("note", text.toString()));
	}

	/** The clipboard text, or null when it holds none. */
	public static CharSequence readClip(Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) return null;
		CharSequence text = clip.getItemAt(0).coerceToText(context);
		if (text == null || text.length() == 0) return null;
		if (cache != null && cache.toString().equals(text.toString())) return new SpannableStringBuilder(cache);
		return text;
	}
}
