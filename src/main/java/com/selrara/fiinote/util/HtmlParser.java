package com.selrara.fiinote.util;

import android.text.Html;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;

/** Turns HTML into note text with its styles. */
public final class HtmlParser {
	private final String html;

	public HtmlParser(String html) {
		this.html = html;
	}

	public final FiiSpannableStringBuilder parse() {
		return new FiiSpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
	}
}
