/*
 * Turns the spans of a text into tab-separated record lines and back. write walks every span, maps
 * each known class to a one-letter kind with its data, and skips the rest. read splits the lines,
 * checks each range against the text, and lets span rebuild the object. A collapsed passage stores
 * its own text and, recursively, its own span records. Both are Base64 encoded, so their tabs and
 * newlines cannot end the outer record. A record that fails to parse or falls outside the text is
 * dropped alone.
 */
package com.gartabex.freenote.store;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;

import com.gartabex.freenote.R;
import com.gartabex.freenote.pencil.BitmapSpan;
import com.gartabex.freenote.pencil.CheckboxSpan;
import com.gartabex.freenote.pencil.CollapseSpan;
import com.gartabex.freenote.pencil.FileSpan;
import com.gartabex.freenote.pencil.IconSpan;
import com.gartabex.freenote.pencil.PencilSpan;
import com.gartabex.freenote.util.BitmapLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * The spans of a note's text, one a line: kind, start, end, flags and the kind's data, tab
 * separated. Handwritten characters keep their picture (PNG, Base64) and trace.
 */
final class SpanFile {
	static String write(Spanned text) {
		StringBuilder b = new StringBuilder();
		// The first matching test picks the kind, so a span of more than one listed class is
		// written by the earlier branch. A span of any other class is skipped by the continue.
		for (Object s : text.getSpans(0, text.length(), Object.class)) {
			String data;
			char kind;
			if (s instanceof PencilSpan) {
				PencilSpan p = (PencilSpan) s;
				kind = 'P';
				// NO_WRAP keeps newlines out of the Base64, since a newline would split the
				// record. Base64 has no comma, so span can split the comma list back cleanly.
				data = png(((BitmapDrawable) p.getDrawable()).getBitmap()) + ',' + p.scale + ',' + p.height + ','
						+ Base64.encodeToString(p.trace, Base64.NO_WRAP);
			} else if (s instanceof BitmapSpan) {
				kind = 'B';
				data = ((BitmapSpan) s).file.getPath();
			} else if (s instanceof IconSpan) {
				kind = 'I';
				data = ((IconSpan) s).code + "," + ((IconSpan) s).getVerticalAlignment();
			} else if (s instanceof CheckboxSpan) {
				kind = 'C';
				data = ((CheckboxSpan) s).checked + "," + ((CheckboxSpan) s).getVerticalAlignment();
			} else if (s instanceof FileSpan) {
				kind = 'F';
				data = ((FileSpan) s).path;
			} else if (s instanceof CollapseSpan) {
				kind = 'L';
				CharSequence t = ((CollapseSpan) s).text;
				// The inner records are Base64 encoded too, so their own tabs and newlines stay
				// inside this one field.
				data = Base64.encodeToString(t.toString().getBytes(), Base64.NO_WRAP) + ','
						+ Base64.encodeToString(write(new SpannableStringBuilder(t)).getBytes(), Base64.NO_WRAP);
			} else if (s instanceof URLSpan) {
				kind = 'U';
				data = ((URLSpan) s).getURL();
			} else if (s instanceof ForegroundColorSpan) {
				kind = 'K';
				data = "" + ((ForegroundColorSpan) s).getForegroundColor();
			} else if (s instanceof StyleSpan) {
				kind = 'S';
				data = "" + ((StyleSpan) s).getStyle();
			} else if (s instanceof StrikethroughSpan) {
				kind = 'T';
				data = "";
			} else if (s instanceof UnderlineSpan) {
				kind = 'N';
				data = "";
			} else continue;
			// Only the point/mark bits of the flags are kept. Example: a bold span over 3..8 with
			// exclusive-exclusive flags is written as S, 3, 8, 33, 1, separated by tabs.
			b.append(kind).append('\t').append(text.getSpanStart(s)).append('\t').append(text.getSpanEnd(s)).append('\t')
					.append(text.getSpanFlags(s) & Spanned.SPAN_POINT_MARK_MASK).append('\t').append(data).append('\n');
		}
		return b.toString();
	}

	static void read(String lines, SpannableStringBuilder text, Resources res) {
		for (String line : lines.split("\n")) {
			// The limit of 5 leaves any further tab inside the data field. A piece with fewer than
			// five fields, such as the empty one after a final newline, is no record.
			String[] f = line.split("\t", 5);
			if (f.length < 5) continue;
			try {
				int start = Integer.parseInt(f[1]), end = Integer.parseInt(f[2]), flags = Integer.parseInt(f[3]);
				// Ranges are checked against the text they are read into, so a record from a
				// longer text is skipped instead of making setSpan throw.
				if (start < 0 || end > text.length() || start > end) continue;
				Object span = span(f[0].charAt(0), f[4], res);
				// A stored 0 has no point/mark bits, as spans set with flags 0 produce, and it
				// comes back as exclusive-exclusive.
				if (span != null) text.setSpan(span, start, end, flags == 0 ? Spannable.SPAN_EXCLUSIVE_EXCLUSIVE : flags);
			} catch (RuntimeException e) {
				// a damaged line loses its span only
			}
		}
	}

	private static Object span(char kind, String data, Resources res) {
		// Kinds holding one value (B, F, U, K, S) use data whole, so a comma in a path or URL is
		// kept. A missing field in P, I, C or L throws, and read catches that.
		String[] d = data.split(",");
		switch (kind) {
		case 'P': {
			byte[] png = Base64.decode(d[0], Base64.NO_WRAP);
			Bitmap glyph = BitmapFactory.decodeByteArray(png, 0, png.length);
			// A record without the fourth field gets an empty trace.
			byte[] trace = d.length > 3 ? Base64.decode(d[3], Base64.NO_WRAP) : new byte[0];
			return glyph == null ? null : new PencilSpan(glyph, trace, 0, trace.length, Float.parseFloat(d[1]), Short.parseShort(d[2]), 0);
		}
		case 'B': {
			File file = new File(data);
			Bitmap bmp = BitmapLoader.loadBitmap(file);
			// A picture file that no longer loads drops the span.
			return bmp == null ? null : new BitmapSpan(bmp, file);
		}
		case 'I': {
			short code = Short.parseShort(d[0]);
			// A code outside the range of icons throws, and read drops the record.
			return new IconSpan(res.getDrawable(IconSpan.icons[code]), code, Integer.parseInt(d[1]));
		}
		case 'C': {
			// as ContentView draws it: a box marked checked shows the empty picture
			boolean checked = Boolean.parseBoolean(d[0]);
			return new CheckboxSpan(res.getDrawable(checked ? R.drawable.btn_check_off : R.drawable.btn_check_on), checked, Integer.parseInt(d[1]));
		}
		case 'F':
			return new FileSpan(data);
		case 'L': {
			SpannableStringBuilder t = new SpannableStringBuilder(new String(Base64.decode(d[0], Base64.NO_WRAP)));
			// The nested records are read into t before it is wrapped, with their ranges checked
			// against t's own length.
			if (d.length > 1) read(new String(Base64.decode(d[1], Base64.NO_WRAP)), t, res);
			return new CollapseSpan(t);
		}
		case 'U':
			return new URLSpan(data);
		case 'K':
			return new ForegroundColorSpan(Integer.parseInt(data));
		case 'S':
			return new StyleSpan(Integer.parseInt(data));
		case 'T':
			return new StrikethroughSpan();
		case 'N':
			return new UnderlineSpan();
		}
		return null;
	}

	private static String png(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument is ignored.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
