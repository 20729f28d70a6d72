/*
 * Orders template names without regard to case, so "a.png" sorts before "B.png".
 */
package com.selrara.fiinote.editor;

import java.util.Comparator;

/**
 * Orders template file names alphabetically, ignoring case.
 */
final class TemplateNameComparator implements Comparator<CharSequence> {
	final TemplateMarket market;

	TemplateNameComparator(TemplateMarket market) {
		this.market = market;
	}

	@Override
	public final int compare(CharSequence a, CharSequence b) {
		return a.toString().compareToIgnoreCase(b.toString());
	}
}
