package com.gartabex.freenote.find;

/** The notes of a day: tag < 0 is the negated creation time of the only one, tag > 0 their number. */
final class DayEntry {
	long tag;

	DayEntry(long tag) {
		this.tag = tag;
	}
}
