/*
 * Serializes styled text into a packed stream and rebuilds it. writeSpannedText emits a header and
 * the text, then one-character replacement spans (start only), then deduplicated ranged spans
 * (start and end), then alignment change points. writeSpannedTextSized prefixes the record with
 * its length, which readSpannedTextAt passes on as size to readSpannedText. The reader consumes
 * records until size reaches zero, then applies alignment and resolves anchors.
 * collectReferencedFiles walks spans for the files they reference.
 */
package com.selrara.fiinote.text;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.export.FileLocator;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.NodeList;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public final class TextSpanSerializer {
	/**
	 * Shared across calls and never reset here: raised by each object replacement character
	 * written and lowered by each replacement span written.
	 */
	public static int objectCount = 0;

	public static int writeSpannedText(PackedWriter pw, FiiSpannableStringBuilder ssb, boolean removeLastLF)
			throws IOException {
		// Null or empty text becomes the normal header plus a null string, a form readSpannedText
		// accepts only when nothing follows it.
		if (ssb == null || ssb.length() == 0) {
			pw.writeShort(1);
			pw.writeShortString(null);
			pw.close();
			return 0;
		}

		int len = ssb.length();
		// Trimming begins only if the last character is a space or tab; from there, spaces, tabs
		// and newlines are stripped. E.g. ab followed by newline and space becomes ab, but ab
		// followed by only a newline is kept whole.
		if (removeLastLF) {
			int i;
			boolean hasNewline = false;
			int trimCount;
			if (len > 0) {
				for (i = len - 1; i >= 0; i--) {
					char c = ssb.charAt(i);
					if (c == ' ' || c == '\t') {
						hasNewline = true;
						continue;
					}
					if (!hasNewline)
						break;
					if (hasNewline && c == '\n') {
						hasNewline = true;
						continue;
					}
					break;
				}
				trimCount = (i + 1);
			} else
				trimCount = -1;
			if (trimCount == 0) {
				pw.writeShort(1);
				pw.writeShortString(null);
				pw.close();
				return 0;
			} else {
				len = trimCount;
			}
		}

		// Above 50000 characters, offsets are written as ints and the text with writeString.
		// Header 16385 is 0x4001: the reader checks its 0x4000 bit and requires its low byte 1.
		boolean useLargeText = false;
		if (len > 50000)
			useLargeText = true;

		String s = TextUtils.substring(ssb, 0, len);
		int i = s.length();
		for (int k = 0; k < i; k++) {
			if ('\ufffc' == s.charAt(k))
				objectCount++;
		}

		if (useLargeText) {
			pw.writeShort(16385);
			pw.writeString(s);
		} else {
			pw.writeShort(1);
			pw.writeShortString(s);
		}

		// Walking the spans backwards and adding with addFirst leaves both lists in getSpans
		// order.
		SerializableStyle styles[] = ssb.getSpans(0, len, SerializableStyle.class);
		NodeList spanList = new NodeList();
		AlignmentSpanList aList = new AlignmentSpanList();

		HashSet<Integer> rpIndexSet = new HashSet<Integer>();
		NodeList replacementList = new NodeList();
		for (int i0 = styles.length - 1; i0 >= 0; i0--) {
			SerializableStyle sps = styles[i0];
			int x1 = ssb.getSpanStart(sps);
			if (x1 == -1)
				continue;

			// Ranges merged first keep priority in setAlignmentRange, so later spans in getSpans
			// order win overlaps.
			if (sps instanceof AlignmentStyle) {
				int x2 = ssb.getSpanEnd(sps);
				if (x2 > i) {
					x2 = i;
				}
				if (x1 < x2) {
					aList.setAlignmentRange((AlignmentStyle) sps, x1, x2);
				}
			} else if (sps instanceof BaseReplacementSpan) {
				int x2 = x1 + 1;

				if (rpIndexSet.add(x1)) {
					SpanRange sr = new SpanRange(sps, x1, x2);
					replacementList.addFirst(sr);
				}
			} else {
				int x2 = ssb.getSpanEnd(sps);
				if (x2 > i) {
					x2 = i;
				}
				// The span is compared with kept ranges of the same code. Fully inside one, it is
				// dropped; overlapping one's start or end, it is clipped. E.g. with [5,10) kept,
				// [3,8) becomes [3,5) and [6,9) is dropped, while a span enclosing a kept range
				// stays whole.
				if (x1 < x2) {

					boolean x3 = true;
					boolean x4 = false;
					boolean x5 = false;
					for (int k = 0; k < 2; k++) {
						SpanRange range = (SpanRange) spanList.head;
						while (range != null) {
							if (range.span.getCode() == sps.getCode()) {
								if (x1 >= range.start && x2 <= range.end) {
									x3 = false;
									break;
								}
								if (x1 < range.start && x2 > range.end) {
									x4 = true;
								} else if (x1 < range.start && x2 > range.start) {
									x5 = true;
									x2 = range.start;
								} else if (x1 < range.end && x2 > range.end) {
									x5 = true;
									x1 = range.end;
								}
							}

							range = (SpanRange) range.next;
						}

						// a second pass is only needed when the span was clipped around a nested one
						if (!x3 || !x4 || !x5) {
							break;
						}
					}

					if (!x3)
						continue;

					SpanRange sr = new SpanRange(sps, x1, x2);
					spanList.addFirst(sr);
				}
			}
		}

		// Must run before writeSpans so a non-normal alignment does not run on past its range.
		aList.fillGapsTo(i);

		objectCount -= replacementList.size;
		// Replacement records are code, start and payload; the reader derives the end as start +
		// 1.
		for (SpanRange r = (SpanRange) replacementList.head; r != null; r = (SpanRange) r.next) {
			pw.writeShort(r.span.getCode());
			if (useLargeText) {
				pw.writeInt(r.start);
			} else {
				pw.writeShort(r.start);

			}

			r.span.write(pw);
		}

		for (SpanRange r = (SpanRange) spanList.head; r != null; r = (SpanRange) r.next) {
			pw.writeShort(r.span.getCode());
			if (useLargeText) {
				pw.writeInt(r.start);
				pw.writeInt(r.end);
			} else {
				pw.writeShort(r.start);
				pw.writeShort(r.end);

			}

			r.span.write(pw);
		}

		aList.writeSpans(pw, useLargeText);
		pw.close();
		return i;
	}

	public static int writeSpannedTextSized(PackedWriter pw, FiiSpannableStringBuilder ssb, boolean removeLastLF)
			throws IOException {
		// The record goes to a buffer first so its length in chars can precede it.
		// CharArrayWriter.close has no effect, so the buffer survives the close inside
		// writeSpannedText.
		CharArrayWriter temp = new CharArrayWriter();

		PackedWriter temp2 = new PackedWriter(temp);

		int r = writeSpannedText(temp2, ssb, removeLastLF);

		pw.writeInt(temp.size());

		temp.writeTo(pw);

		return r;
	}

	public static FiiSpannableStringBuilder readSpannedTextAt(String tag, String path, PackedReader pw, int version,
			boolean group, LoadRequest cancellable, final int defaultLineHeight, final Paint.FontMetricsInt metricInt,
			LinkedList<MarkerSpan> anchors) throws IOException {
		return readSpannedText(pw.readInt(), tag, path, pw, version, group, cancellable, defaultLineHeight, metricInt,
				anchors);
	}

	public static FiiSpannableStringBuilder readSpannedText(int size, String tag, String path, PackedReader pw,
			int version, boolean group, LoadRequest cancellable, final int defaultLineHeight,
			final Paint.FontMetricsInt metricInt, LinkedList<MarkerSpan> anchors) throws IOException {
		// size counts the units left in this record; the header and text length are subtracted
		// first.
		final int start = pw.position;

		final int type = pw.readOffsetChar();
		final boolean useLargeText = (type & 0x4000) == 0x4000;
		// Only a low byte of 1 is accepted; the 0x4000 bit selects int offsets and the long string
		// form.
		if ((type & 0x00FF) != 1)
			throw new IOException();

		final String data = useLargeText ? pw.readString() : pw.readShortString();
		size -= (pw.position - start);
		int posx = pw.position;
		FiiSpannableStringBuilder ssb = null;
		if (data == null) {
			if (size != 0)
				throw new IOException();
		} else {

			ssb = new FiiSpannableStringBuilder(data);

			if (size < 0)
				throw new IOException();
			if (size == 0) {
				if (ssb.length() == 0)
					ssb = null;
			} else {
				AlignmentSpanList alignList = new AlignmentSpanList();
				int[] dim = new int[32];
				// Each pass reads one record and subtracts what it consumed from size. A negative
				// size means a record ran past the end, and zero ends the loop. A cancelled
				// request aborts with IOException.
				while (true) {
					if (cancellable != null && !cancellable.active)
						throw new IOException();
					int styleType = pw.readOffsetChar();
					SerializableStyle span = null;
					// Codes match each style's getCode, e.g. 12 HighlightSpan, 110 BoldSpan and
					// 119 StyleFlagSpan. Codes 91 to 99 give CharBlockSpan and 80 to 89
					// PlaceholderSpan; 90 is caught by its own case first. Anything else throws.
					switch (styleType) {
					case 1:
						span = new AlignmentStyle();
						break;
					case 2:
						span = new TextColorSpan();
						break;
					case 5:
						span = new FiiStrikethroughSpan();
						break;
					case 6:
						span = new FiiUnderlineSpan();
						break;
					case 12:
						span = new HighlightSpan();
						break;
					case 90:
						span = new AttachmentSpan(defaultLineHeight, metricInt);
						break;
					case 107:
						span = new ScriptShiftSpan();
						break;
					case 108:
						span = new TextStyleSpan();
						break;
					case 109:
						span = new ItalicSpan();
						break;
					case 110:
						span = new BoldSpan();
						break;
					case 111:
						span = new LineDecorationSpan();
						break;
					case 112:
						span = new ListNumberSpan(defaultLineHeight, metricInt);
						break;
					case 113:
						span = new DotMarker(defaultLineHeight, metricInt);
						break;
					case 115:
						span = new FontScaleSpan(metricInt == null);
						break;
					case 116:
						span = new MarkerSpan(defaultLineHeight, metricInt);
						break;
					case 117:
						span = new ImageAttachment(defaultLineHeight, metricInt);
						break;
					case 118:
						span = new CheckboxSpan(defaultLineHeight, metricInt);
						break;
					case 119:
						span = new StyleFlagSpan(defaultLineHeight, metricInt);
						break;
					case 120:
						span = new WriteSpan(defaultLineHeight, metricInt);
						break;
					case 126:
						span = new NoteLinkSpan();
						break;
					default:
						if (styleType > 90 && styleType < 100) {
							span = new CharBlockSpan(styleType);
						} else if (styleType >= 80 && styleType < 90) {
							span = new PlaceholderSpan(styleType);
						}
						break;
					}

					if (span == null) {
						throw new IOException();
					}

					if (span instanceof AlignmentStyle) {

						// Alignment records carry only a start. The payload is read even when the
						// start is out of range, so the stream stays in step.
						int x1 = useLargeText ? pw.readInt() : pw.readOffsetChar();
						span.read(tag, path, version, group, pw, cancellable, dim);

						if (x1 < ssb.length()) {
							alignList.setAlignmentAt((AlignmentStyle) span, x1);
						}
					} else {
						int x1 = useLargeText ? pw.readInt() : pw.readOffsetChar();
						int x2 = 0;
						// ssb.arg counts every replacement record read, attached or not.
						if (span instanceof BaseReplacementSpan) {
							ssb.arg += 1;
							x2 = x1 + 1;
						} else {
							x2 = useLargeText ? pw.readInt() : pw.readOffsetChar();
							if (x1 > x2)
								throw new IOException();
						}

						// Spans with an empty range or a start past the text are read but not
						// attached.
						span.read(tag, path, version, group, pw, cancellable, dim);
						if (x1 < x2 && x1 < ssb.length()) {
							// Type-6 markers keep their start in count until the anchors are
							// resolved below.
							if (anchors != null && span instanceof MarkerSpan && ((MarkerSpan) span).type == 6){
								((MarkerSpan)span).count = x1;
								anchors.add((MarkerSpan)span);
							}
							ssb.setSpan(span, x1, x2, span.getTypeId());
						}
					}

					size -= (pw.position - posx);
					posx = pw.position;
					if (size < 0)
						throw new IOException();
					if (size == 0)
						break;
				}

				if (ssb.length() == 0) {
					ssb = null;
				} else {

					// Runs after the loop because each alignment run ends at the next change
					// point.
					alignList.applySpans(ssb);

					if(anchors != null){
						
						// Each anchor looks for NoteLinkSpans over the character before it. If the
						// last one is type 1 with text starting 0_, the rest of that text becomes
						// the anchor text; otherwise the anchor is removed. count returns to 0
						// either way, and entries whose count is already 0 are removed.
						Iterator<MarkerSpan> iter = anchors.iterator();
						while(iter.hasNext()){
							MarkerSpan anchor = iter.next();
							if(anchor.count == 0){
								iter.remove();
								continue;
							}
							NoteLinkSpan ph[] = ssb.getSpans(anchor.count - 1, anchor.count, NoteLinkSpan.class);
							if(ph.length != 0 && ph[ph.length - 1].type == 1 && ph[ph.length - 1].text != null && ((String)ph[ph.length - 1].text).startsWith("0_")){
								anchor.count = 0;
								anchor.text =  ((String)ph[ph.length - 1].text).substring(2);
							}else{
								anchor.count = 0;
								iter.remove();
							}
						}
					}
				}
			}
		}
		return ssb;
	}
	
	public static final Rect tempRect = new Rect();

	/**
	 * With overWrite, type-4 links are resolved under root to sharable paths, and type-3 links
	 * that look like local paths are added as absolute paths of existing files. Without it, type-4
	 * link text, image paths, attachment file names and files of attached elements are gathered.
	 * In that mode, a null collection makes it return true at the first reference found.
	 */
	public static boolean collectReferencedFiles(FiiSpannableStringBuilder text, HashSet<String> collection,
			boolean overWrite, String root) {
		if (text == null)
			return false;

		SerializableStyle styles[] = text.getSpans(0, text.length(), SerializableStyle.class);
		for (SerializableStyle s : styles) {
			if (s instanceof NoteLinkSpan) {
				if (overWrite) {
					if (((NoteLinkSpan) s).type == 4) {
						String dest = FileLocator.toSharablePath(root + ((NoteLinkSpan) s).text.toString());

						if (dest != null) {
							collection.add(dest);
						}
					} else if (((NoteLinkSpan) s).type == 3) {
						String link = ((NoteLinkSpan) s).text.toString();
						if ((link.indexOf(":") == -1 && link.charAt(0) == '/') || link.startsWith("file:")) {
							File file = CommonUtils.toFile(link);
							if (file.exists()) {
								collection.add(file.getAbsolutePath());
							}
						}
					}
				} else if (((NoteLinkSpan) s).type == 4) {
					if (collection == null)
						return true;
					collection.add(((NoteLinkSpan) s).text.toString());
				}
			} else if (!overWrite && s instanceof ImageAttachment) {
				String f = ((ImageAttachment) s).getPath();
				if (f != null) {
					if (collection == null)
						return true;
					collection.add(f);
				}
			} else if (!overWrite && s instanceof AttachmentSpan) {
				if (((AttachmentSpan) s).fileName != null) {
					if (collection == null)
						return true;
					collection.add(((AttachmentSpan) s).fileName);
				}

				Element e = ((AttachmentSpan) s).attachment;

				if (e != null) {
					if (ElementLayer.collectFiles(e, collection, false, null, true)) {
						if (collection == null)
							return true;
					}
				}
			}
		}

		// The result is whether the collection holds anything, including entries it had before the
		// call.
		if (collection == null)
			return false;
		return !collection.isEmpty();
	}

}
