/*
 * Copies and pastes character formatting for the current selection. Tag 0 collects the selection's
 * style spans into a TextFormat and saves its string form as the clip format. Any other tag parses
 * that saved string back and applies it through SpanUtils.applyFormat with the edit recorder. An
 * empty editable, or an empty or out-of-range selection, changes nothing.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.editor.action.EditRecorder;
import com.selrara.fiinote.text.BoldSpan;
import com.selrara.fiinote.text.FiiStrikethroughSpan;
import com.selrara.fiinote.text.FiiUnderlineSpan;
import com.selrara.fiinote.text.FontScaleSpan;
import com.selrara.fiinote.text.HighlightSpan;
import com.selrara.fiinote.text.ItalicSpan;
import com.selrara.fiinote.text.ScriptShiftSpan;
import com.selrara.fiinote.text.SerializableStyle;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.text.TextStyleSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class SelectionMenuCallback implements ListPopupCallback {
	final TextSelectionController owner;
	final Editable editable;

	SelectionMenuCallback(TextSelectionController owner, Editable editable) {
		this.owner = owner;
		this.editable = editable;
	}

	@Override
	public final void onDismissed() {
	}

	@Override
	public final boolean onItemClicked(int tag) {
		if (editable.length() != 0) {
			int selectionStart = Selection.getSelectionStart(editable);
			int selectionEnd = Selection.getSelectionEnd(editable);
			// A selection can be made backwards, so the ends are swapped to give start <= end.
			if (selectionStart > selectionEnd) {
				int t = selectionStart;
				selectionStart = selectionEnd;
				selectionEnd = t;
			}
			if (selectionStart >= 0 && selectionEnd <= editable.length() && selectionStart != selectionEnd) {
				// Tag 0 copies the selection's format; any other tag applies the stored one.
				if (tag == 0) {
					TextFormat format = new TextFormat();
					SerializableStyle[] spans = editable.getSpans(selectionStart, selectionEnd, SerializableStyle.class);
					// Walks the spans from last to first and keeps the first of each kind it
					// meets. So when spans of one kind overlap, the one later in the getSpans
					// result wins.
					for (int i = spans.length - 1; i >= 0; i--) {
						SerializableStyle span = spans[i];
						// Flag bits: 0x100 color, 0x80 font scale, 0x10 underline, 0x01 bold, 0x04
						// or 0x02 script shift, 0x08 italic, 0x20 strikethrough, 0x40 text style,
						// 0x200 highlight.
						if ((format.flags & 0x100) != 256  && span instanceof TextColorSpan) {
							format.flags |= 0x100;
							format.color = ((TextColorSpan) span).color;
						} else if ((format.flags & 0x80) != 128 && span instanceof FontScaleSpan) {
							format.flags |= 0x80;
							format.fontPercent = ((FontScaleSpan) span).getPercent();
						} else if ((format.flags & 0x10) != 16 && span instanceof FiiUnderlineSpan) {
							format.flags |= 0x10;
						} else if ((format.flags & 0x01) != 1 && span instanceof BoldSpan) {
							format.flags |= 0x01;
						} else if ((format.flags & 0x04) != 4 && (format.flags & 0x02) != 2 && span instanceof ScriptShiftSpan) {
							// Offset 2 sets 0x04 and any other offset sets 0x02. Once either bit
							// is set, later ScriptShiftSpans are skipped.
							if (((ScriptShiftSpan) span).offset == 2) {
								format.flags |= 0x04;
							} else {
								format.flags |= 0x02;
							}
						} else if ((format.flags & 0x08) != 8 && span instanceof ItalicSpan) {
							format.flags |= 0x08;
						} else if ((format.flags & 0x20) != 32 && span instanceof FiiStrikethroughSpan) {
							format.flags |= 0x20;
						} else if ((format.flags & 0x40) != 64 && span instanceof TextStyleSpan) {
							format.flags |= 0x40;
							format.styleType = ((TextStyleSpan) span).styleType;
						} else if ((format.flags & 0x200) != 512 && span instanceof HighlightSpan) {
							format.flags |= 0x200;
							format.highlightColor = ((HighlightSpan) span).backgroundColor;
						}
					}
					// Only the string form is kept in settings; paste reads it back from
					// clipTextFormat.
					AppSettings.setClipTextFormat(format.toString());
					owner.host.showToast(R.string.copied, 0);
				} else {
					EditRecorder recorder = owner.host.getEditRecorder();
					// Requires the editable to be a FiiSpannableStringBuilder, or this cast
					// throws.
					FiiSpannableStringBuilder buffer = (FiiSpannableStringBuilder) editable;
					String format = AppSettings.getInstance((Context) owner.host).clipTextFormat;
					TextFormat style = new TextFormat();
					if (format != null) {
						// Expects the order flags, color, highlight color, font percent, style
						// type; fewer than five values leave the default TextFormat.
						int[] formatValues = CommonUtils.parseIntList(format, 0);
						if (formatValues.length >= 5) {
							style.flags = formatValues[0];
							style.color = formatValues[1];
							style.highlightColor = formatValues[2];
							style.fontPercent = formatValues[3];
							style.styleType = formatValues[4];
						}
					}
					// With no saved format, or a short one, the default TextFormat is applied as
					// it is.
					SpanUtils.applyFormat(recorder, buffer, selectionStart, selectionEnd, style);
				}
			}
		}
		return true;
	}
}
