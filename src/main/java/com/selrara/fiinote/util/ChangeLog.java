/*
 * Collects numbered flags into a 64-bit mask with optional "bit:name;" entries, and dump renders
 * them as "old|bits|log" and then clears them. When the change log setting is off, marking does
 * nothing and dump returns a string resource instead.
 */
package com.selrara.fiinote.util;

import android.content.Context;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class ChangeLog {

	private long bits = 0;
	private StringBuilder log = new StringBuilder();

	public final String dump(Context c, int old) {
		String s;
		if (AppSettings.getInstance((Context) null).changeLogEnabled) {
			s = old + "|" + bits + "|" + log;
			reset();
		} else
			s = c.getString(R.string.prompt_err_network);
		return s;
	}

	public final void reset() {
		// No bit set means markNamed appended nothing either, so there is nothing to clear.
		if (bits != 0) {
			bits = 0;
			log = new StringBuilder();
		}
	}

	public final void mark(int bit) {
		markNamed(bit, null);
	}

	public final void markNamed(int bit, String name) {
		if (AppSettings.getInstance((Context) null).changeLogEnabled) {
			// Long shifts use only the low six bits of bit, so 64 lands on bit 0.
			bits |= (1l << bit);
			if (name != null)
				log.append(bit + ":" + name + ";");
		}
	}
}
