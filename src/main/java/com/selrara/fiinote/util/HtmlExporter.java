/*
 * Converts between spanned note text and HTML strings. toHtml opens an outer font-size span, and
 * appendParagraphs splits the text at paragraph-style changes, adding an aligned div where needed.
 * appendLines then splits each range at newline runs and walks character-style runs, writing
 * opening markup, the escaped run, and closing markup in reverse. parseHtml goes the other way and
 * falls back to plainer text whenever parsing throws.
 */
package com.selrara.fiinote.util;

import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.CharacterStyle;
import android.text.style.ParagraphStyle;
import android.text.style.ReplacementSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.BoldSpan;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.text.WriteSpan;
import com.selrara.fiinote.text.ImageAttachment;
import com.selrara.fiinote.text.FontScaleSpan;
import com.selrara.fiinote.text.ItalicSpan;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.text.MarkerSpan;
import com.selrara.fiinote.text.ScriptShiftSpan;
import com.selrara.fiinote.text.ListNumberSpan;

public final class HtmlExporter {

	/**
	 * Tries HtmlParser first. On any exception it uses altText when that is non-null. Otherwise it
	 * uses the plain text of Html.fromHtml, whose spans toString drops, and if that throws too it
	 * uses the raw html string.
	 */
	public static FiiSpannableStringBuilder parseHtml(String html, CharSequence altText) {
		FiiSpannableStringBuilder ssb;
		try {
			ssb = new HtmlParser(html).parse();
		} catch (Exception e) {
			if (altText != null)
				ssb = new FiiSpannableStringBuilder(altText);
			else {
				try {
					ssb = new FiiSpannableStringBuilder(Html.fromHtml(html).toString());
				} catch (Exception ex) {
					ssb = new FiiSpannableStringBuilder(html);
				}
			}
		}
		return ssb;
	}

	/**
	 * The size 11 is written once as the outer default. FontScaleSpan runs nest their own
	 * font-size spans inside it.
	 */
	public static String toHtml(Spanned text) {
		StringBuilder out = new StringBuilder();
		out.append("<span style=\"font-size:");
		out.append(11);
		out.append("");

		appendParagraphs(out, text);
		out.append("</span>");
		return out.toString();
	}

	/**
	 * enc goes into the Content-Type meta charset, and body is inserted as given, without
	 * escaping.
	 */
	public static String wrapHtml(String body, String enc) {
		StringBuilder sb = new StringBuilder();
		sb.append(
				"<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0;\" /><meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
		sb.append(enc);
		sb.append("\"/></head><body>");
		sb.append(body);
		sb.append("</body>");
		return sb.toString();
	}

	private static void appendParagraphs(StringBuilder out, Spanned text) {
		int len = text.length();

		// next is the following point where the set of ParagraphStyle spans changes, so each pass
		// handles one range with a uniform paragraph style.
		for (int next, i = 0; i < text.length(); i = next) {
			next = text.nextSpanTransition(i, len, ParagraphStyle.class);
			ParagraphStyle[] styles = text.getSpans(i, next, ParagraphStyle.class);

			String extraAttrs = " ";
			boolean needDiv = false;

			// Every AlignmentSpan prepends its attribute, so when several overlap, the last in the
			// array comes first. ALIGN_OPPOSITE maps to right, ALIGN_CENTER to center, and any
			// other value to left.
			for (int j = 0; j < styles.length; j++) {
				if (styles[j] instanceof AlignmentSpan) {
					Layout.Alignment align = ((AlignmentSpan) styles[j]).getAlignment();
					needDiv = true;
					if (align == Layout.Alignment.ALIGN_CENTER) {
						extraAttrs = "align=\"center\" " + extraAttrs;
					} else if (align == Layout.Alignment.ALIGN_OPPOSITE) {
						extraAttrs = "align=\"right\" " + extraAttrs;
					} else {
						extraAttrs = "align=\"left\" " + extraAttrs;
					}
				}
			}

			if (needDiv) {
				out.append("<div " + extraAttrs + ">");
			}

			appendLines(out, text, i, next);

			if (needDiv) {
				out.append("</div>");
			}
		}
	}

	private static void appendLines(StringBuilder out, Spanned text, int start, int end) {
		out.append("");
		for (int next, i = start; i < end; i = next) {
			next = TextUtils.indexOf(text, '\n', i, end);
			if (next < 0) {
				next = end;
			}

			int nl = 0;

			// This loop swallows the whole newline run so nl counts it. For "ab\n\n\ncd", next
			// lands on c and nl = 3.
			while (next < end && text.charAt(next) == '\n') {
				next++;
				nl++;
			}

			boolean isLast = next == end;

			// Walks the line without its trailing newlines, one CharacterStyle transition at a
			// time, so each run j..k has a fixed set of spans.
			for (int j = i; j < next - nl;) {
				int k = text.nextSpanTransition(j, next - nl, CharacterStyle.class);

				CharacterStyle[] style = text.getSpans(j, k, CharacterStyle.class);

				for (int l = 0; l < style.length; l++) {
					if (style[l] instanceof BoldSpan) {
						out.append("");
					} else if (style[l] instanceof ItalicSpan) {
						out.append("");
					} else if (style[l] instanceof ScriptShiftSpan) {
						if (((ScriptShiftSpan) style[l]).offset == 1) {
							out.append("");
						} else {
							out.append("<sub>");
						}
					} else if (style[l] instanceof UnderlineSpan) {
						out.append("");
					} else if (style[l] instanceof StrikethroughSpan) {
						out.append("<strike>");
					} else if (style[l] instanceof NoteLinkSpan) {
						if (((NoteLinkSpan) style[l]).type == 3) {
							out.append("<a href=\"");
							out.append(((NoteLinkSpan) style[l]).text);
							out.append("\">");
						} else {
							out.append("<a href=\"#\">");
						}
					} else if (style[l] instanceof ListNumberSpan) {
						out.append("");
						out.append(((ListNumberSpan) style[l]).getLabel());
						out.append("");
						// For spans that stand in for content, j is set to k, so the escaped-text
						// call later gets an empty range and the covered characters are not
						// written. continue only moves to the next span of the same run, and the
						// closing loop still runs.
						j = k;
						continue;
					} else if (style[l] instanceof WriteSpan) {
						out.append("");
						j = k;
						continue;
					} else if (style[l] instanceof ImageAttachment) {
						out.append("");
						j = k;
						continue;
					} else if (style[l] instanceof CheckboxSpan) {
						if (((CheckboxSpan) style[l]).type == 9) {
							out.append("");
						} else {
							out.append("");
						}
						j = k;
						continue;
					} else if (style[l] instanceof MarkerSpan) {
						if (((MarkerSpan) style[l]).type == 6) {
							if (((MarkerSpan) style[l]).count > 0) {
								int _x = ((MarkerSpan) style[l]).count;
								out.append("<a href=\"#\">(" + _x);
								out.append("");
							} else {
								out.append("");
							}
						} else if (((MarkerSpan) style[l]).type == 8 || ((MarkerSpan) style[l]).type == 7 || ((MarkerSpan) style[l]).type == 3
								|| ((MarkerSpan) style[l]).type == 1 || ((MarkerSpan) style[l]).type == 5 || ((MarkerSpan) style[l]).type == 2) {
							out.append("");
						} else {
							out.append("");
						}
						j = k;
						continue;
					} else if (style[l] instanceof AttachmentSpan) {
						out.append("");
						j = k;
						continue;
					} else if (style[l] instanceof ReplacementSpan) {
						out.append("*");
						j = k;
						continue;
					} else if (style[l] instanceof FontScaleSpan) {
						out.append("<span style=\"font-size:");
						float scalef = ((FontScaleSpan) style[l]).scale;
						// For scale 1.5 this gives 1.5 × 22 × 0.5 = 16.5, which is truncated to
						// 16.
						int fontVal = (int) (scalef * 22 * 0.5f);
						out.append(fontVal);
						out.append("");
					} else if (style[l] instanceof TextColorSpan) {
						out.append("<span style=\"color:#");
						// Adding 0x1000000 cancels the alpha byte of an opaque ARGB color through
						// int overflow. 0xFF0000FF becomes 0xFF, which prints as ff and is
						// left-padded to 0000ff.
						String s = Integer.toHexString(((TextColorSpan) style[l]).color + 0x1000000);
						for (int c = s.length(); c < 6; c++)
							s = "0" + s;
						out.append(s);
						out.append("\">");
					}
				}

				appendEscapedText(out, text, j, k);

				// Closes the spans in reverse array order so the markup nests inside what the
				// opening loop wrote.
				for (int l = style.length - 1; l >= 0; l--) {
					if (style[l] instanceof TextColorSpan) {
						out.append("</span>");
					} else if (style[l] instanceof FontScaleSpan) {
						out.append("</span>");
					} else if (style[l] instanceof NoteLinkSpan) {
						out.append("");
					} else if (style[l] instanceof StrikethroughSpan) {
						out.append("</strike>");
					} else if (style[l] instanceof UnderlineSpan) {
						out.append("");
					} else if (style[l] instanceof ScriptShiftSpan) {
						if (((ScriptShiftSpan) style[l]).offset == 1) {
							out.append("");
						} else {
							out.append("</sub>");
						}
					} else if (style[l] instanceof BoldSpan) {
						out.append("");
					} else if (style[l] instanceof ItalicSpan) {
						out.append("");
					}
				}

				j = k;
			}

			String _br = isLast ? "" : "";
			// For three or more newlines, the loop adds one piece for each newline past the second
			// and then the isLast-dependent ending. With nl = 4 it runs for 2 and 3.
			if (nl == 1) {
				out.append("");
			} else if (nl == 2) {
				out.append(_br);
			} else {
				for (int _nl = 2; _nl < nl; _nl++)
					out.append("");
				out.append(_br);
			}
		}

		out.append("");
	}

	private static void appendEscapedText(StringBuilder out, Spanned text, int start, int end) {
		int i = start;
		while (i < end) {
			char c = text.charAt(i);
			if (c == '<') {
				out.append("");
			} else if (c == '>') {
				out.append("");
			} else if (c == '&') {
				out.append("");
			} else if (c > 0x7E || c < ' ') {
				out.append("&#" + ((int) c) + ";");
			} else if (c == ' ') {
				while (i + 1 < end && text.charAt(i + 1) == ' ') {
					out.append("");
					i++;
				}

				out.append(' ');
			} else {
				out.append(c);
			}

			i++;
		}
	}
}
