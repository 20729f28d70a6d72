/*
 * Shows a read-only preview of a range of the editor text with the pending corrections already
 * substituted, each replaced run drawn as a tappable span. The changes list is shared with every
 * listener it creates. OK passes it to ApplyCorrectionsClickListener to edit the note, and Cancel
 * closes without changes. Tapping a span hands the same list, range and correction to
 * CorrectionDialog. The constructor builds the whole dialog and reads AppSettings.editorState, so
 * that must be set; show() only displays it.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiEditableFactory;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.write.TextCorrection;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

import java.util.Iterator;
import java.util.LinkedList;

public final class CorrectionPreviewDialog {
	private final AlertDialog.Builder builder;
	FiiNote note;
	FiiEditText text;
	LinkedList<TextCorrection> changes;
	/**
	 * start and end are kept so a span tap can rebuild the dialogs for the same range.
	 */
	int start;
	int end;
	Dialog dialog;
	private final TextView messageView;

	public CorrectionPreviewDialog(FiiNote anote, FiiEditText editText,
			LinkedList<TextCorrection> linkedList, int k, int l) {
		note = anote;
		text = editText;
		changes = linkedList;
		start = k;
		end = l;
		messageView = new TextView(anote);
		messageView.setGravity(Gravity.TOP);
		messageView.setBackgroundColor(-15198184);
		messageView.setTextColor(-4276546);
		messageView.setLines(7);
		messageView.getPaint().setTextSize(AppSettings.density * 15F);
		messageView.setLineSpacing(0.0F, 1.2F);
		// Needed so taps reach the CorrectionSpan click handlers.
		messageView.setMovementMethod(LinkMovementMethod.getInstance());
		android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams(
				-1, -2);
		int i1 = (int) (10F * AppSettings.density2);
		layoutparams.bottomMargin = i1;
		layoutparams.rightMargin = i1;
		layoutparams.topMargin = i1;
		layoutparams.leftMargin = i1;
		messageView.setLayoutParams(layoutparams);
		FrameLayout framelayout = new FrameLayout(anote);
		framelayout.addView(messageView);
		// From here i1 is reused as a toggle, so neighbouring corrected spans alternate between
		// two background colours.
		i1 = 0;
		FiiSpannableStringBuilder spannablestringbuilder = SpanUtils
				.buildHighlighted(editText.getText(), k, l,
						AppSettings.editorState.fgColor,
						AppSettings.editorState.bgColor, 0.6818182F);
		spannablestringbuilder.setLineHeight(FiiEditableFactory.lineHeight);
		for (Iterator<TextCorrection> iterator = changes.iterator(); iterator
				.hasNext();) {
			TextCorrection ca = iterator.next();
			// Corrections with a null replacement are left out of the preview. Offsets are mapped
			// by subtracting k, which starts as the range start: with k 10, replacing 12..15 by
			// "ab" edits 2..5, the span covers 2..4 and k becomes 11.
			if (ca.replacement != null) {
				// k tracks the shift caused by the earlier replacements
				spannablestringbuilder.replace(ca.start - k, ca.end - k,
						"");
				spannablestringbuilder.replace(ca.start - k, ca.start
						- k, ca.replacement);
				spannablestringbuilder.setSpan(
						new CorrectionSpan(this, ca, i1 == 0 ? 0xffbababa : -256),
						ca.start - k, (ca.start - k) + ca.replacement.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				k += (ca.end - ca.start) - ca.replacement.length();
				i1 = i1 == 0 ? 1 : 0;
			}
		}

		messageView.setText(spannablestringbuilder);
		View view = ViewInflater
				.inflate(anote, R.layout.dlg_move_to_title);
		((TextView) view.findViewById(R.id.title))
				.setText(R.string.correction);
		((Button) view.findViewById(R.id.right_btn)).setVisibility(View.GONE);
		// Not cancelable and not closed by outside touches, so the dialog goes away only through
		// its buttons or a span tap.
		builder = (new AlertDialog.Builder(anote))
				.setCustomTitle(view)
				.setView(framelayout)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new ApplyCorrectionsClickListener(this, anote, changes))
				.setOnCancelListener(new NoopCancelListener2(this))
				.setNegativeButton(android.R.string.cancel,
						new CloseClickListener(this));
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
	}
 
	public final void show()
	{
		dialog.show();
	}
}
