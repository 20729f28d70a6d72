/*
 * Keeps paragraph alignment as a list of ranges sorted by start, used both when writing and when
 * reading styled text. On write, setAlignmentRange merges clipped ranges, fillGapsTo adds normal
 * ranges after non-normal runs, and writeSpans emits only the points where alignment changes. On
 * read, setAlignmentAt records those points with an end of 0, and applySpans turns them into spans
 * ending at the next change, so it must run after every point is added.
 */
package com.selrara.fiinote.text;

import android.text.Layout.Alignment;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.util.NodeList;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public final class AlignmentSpanList {
	private NodeList spanList = new NodeList();

	/**
	 * Inserts an ALIGN_NORMAL range into each gap that follows a non-normal range, including the
	 * gap after the tail up to len. Without it, the change-point format would carry the earlier
	 * alignment across the gap. Gaps after normal ranges, or before the head, need nothing,
	 * because writeSpans starts from normal.
	 */
	public final void fillGapsTo(int len) {
		if (spanList.head == null)
			return;
		int o = ((SpanRange) spanList.head).end;

		SpanRange s = (SpanRange) spanList.head.next;
		while (s != null) {
			if (s.start > o) {
				if (((AlignmentStyle) ((SpanRange) s.prev).span).alignment != Alignment.ALIGN_NORMAL) {
					SpanRange sr = new SpanRange(new AlignmentStyle(Alignment.ALIGN_NORMAL), o, s.start);
					spanList.insertBefore(s, sr);
				}
			}

			o = s.end;
			s = (SpanRange) s.next;
		}

		if (len > o) {
			if (((AlignmentStyle) ((SpanRange) spanList.tail).span).alignment != Alignment.ALIGN_NORMAL) {
				SpanRange sr = new SpanRange(new AlignmentStyle(Alignment.ALIGN_NORMAL), o, len);
				spanList.addLast(sr);
			}
		}

	}

	/**
	 * Coalesces neighbouring ranges of equal alignment. Each run starts at its first range and
	 * ends at the start of the next differing range, and the last run ends at the text end. Runs
	 * starting at or past the length are skipped.
	 */
	public final void applySpans(FiiSpannableStringBuilder ssb) {
		Alignment lastAlign = Alignment.ALIGN_NORMAL;
		SpanRange s = (SpanRange) spanList.head;
		SpanRange span = null;
		while (s != null) {
			if (((AlignmentStyle) s.span).alignment != lastAlign) {
				if (span != null && span.start < ssb.length()) {
					ssb.setSpan(span.span, span.start, s.start, span.span.getTypeId());
				}
				lastAlign = ((AlignmentStyle) s.span).alignment;
				span = s;
			}
			s = (SpanRange) s.next;
		}

		if (span != null && span.start < ssb.length()) {
			ssb.setSpan(span.span, span.start, ssb.length(), span.span.getTypeId());
		}
	}

	/**
	 * Writes code, start and payload only where alignment differs from the range before. The start
	 * is an int when useLargeText, else a short. Leading normal ranges emit nothing.
	 */
	public final void writeSpans(PackedWriter pw, boolean useLargeText) throws IOException {
		Alignment lastAlign = Alignment.ALIGN_NORMAL;
		SpanRange s = (SpanRange) spanList.head;
		while (s != null) {
			if (((AlignmentStyle) s.span).alignment != lastAlign) {
				lastAlign = ((AlignmentStyle) s.span).alignment;
				pw.writeShort(s.span.getCode());
				if (useLargeText) {
					pw.writeInt(s.start);
				} else {
					pw.writeShort(s.start);
				}

				s.span.write(pw);
			}
			s = (SpanRange) s.next;
		}
	}

	/**
	 * Overwrites the alignment of a range with the same start; otherwise inserts after the last
	 * range with a smaller start, keeping the list sorted.
	 */
	public final void setAlignmentAt(AlignmentStyle newAlignment, int index) {
		SpanRange s = (SpanRange) spanList.head;
		SpanRange last = null;
		while (s != null) {
			if (index == s.start) {
				((AlignmentStyle) s.span).alignment = newAlignment.alignment;
				return;
			}

			if (index > s.start) {
				last = s;
			} else {
				break;
			}

			s = (SpanRange) s.next;
		}

		if (last == null) {
			spanList.addFirst(new SpanRange(newAlignment, index, 0));
		} else {
			spanList.insertAfter(last, new SpanRange(newAlignment, index, 0));
		}
	}

	/**
	 * Existing ranges win and the new one is clipped to uncovered parts. E.g. with [5,10) present,
	 * adding [0,20) gives [0,5),[5,10),[10,20); adding [3,8) adds only [3,5); adding [6,9) adds
	 * nothing.
	 */
	public final void setAlignmentRange(AlignmentStyle a, int start, int end) {
		SpanRange s = (SpanRange) spanList.head;
		SpanRange last = null;
		while (s != null) {
			if (start >= s.start) {
				if (end <= s.end) {
					return;
				}
				last = s;

				if (start < s.end)
					start = s.end;
			}

			if (end > s.start && end <= s.end)
				end = s.start;

			if (start >= end) {
				return;
			}

			if (start < s.start && end > s.end) {
				spanList.insertBefore(s, new SpanRange(a, start, s.start));
				start = s.end;
				last = s;
				s = (SpanRange) s.next;
				continue;
			}

			if (start < s.start) {
				break;
			}

			s = (SpanRange) s.next;
		}

		if (last == null) {
			spanList.addFirst(new SpanRange(a, start, end));
		} else {
			spanList.insertAfter(last, new SpanRange(a, start, end));
		}
	}
}
