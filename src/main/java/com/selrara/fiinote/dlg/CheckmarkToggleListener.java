/*
 * Toggles a leading checkbox marker in the text edit dialog's buffer when the title's check button
 * is clicked. The button's checked state follows whether the buffer starts with that marker.
 */
package com.selrara.fiinote.dlg;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.CheckedTextView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.CheckboxSpan;

final class CheckmarkToggleListener implements View.OnClickListener {
    final TextEditDialog owner;
    final FiiSpannableStringBuilder builder;
    final CheckedTextView view;

    CheckmarkToggleListener(TextEditDialog textEditDialog, FiiSpannableStringBuilder fiiSpannableStringBuilder, CheckedTextView checkedTextView) {
        this.owner = textEditDialog;
        this.builder = fiiSpannableStringBuilder;
        this.view = checkedTextView;
    }

    @Override
    public final void onClick(View v) {
    	// Spans are stripped and normalized first, so the test below sees the span layout the
    	// editor expects.
    	SpanUtils.stripSpans((SpannableStringBuilder) builder);
    	SpanUtils.normalizeSpans((SpannableStringBuilder) builder);

        // A marker counts only when the first char is the object-replacement char and a
        // CheckboxSpan covers position 0. Deleting that one char removes the marker; otherwise a
        // new one is inserted at the front.
        if (builder.length() > 0 && builder.charAt(0) == '\uFFFC' && builder.getSpans(0, 0, CheckboxSpan.class).length > 0) {
			view.setChecked(false);
        	builder.delete(0, 1);
        } else {
			view.setChecked(true);
   			builder.insert(0, SpanUtils.wrapSpan("\uFFFC", new CheckboxSpan(0, null)));
        }
    }
}
