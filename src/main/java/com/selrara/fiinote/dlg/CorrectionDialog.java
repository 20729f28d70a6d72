/*
 * Shows one proposed text correction for confirmation. The text view holds the editor text with
 * the corrected range highlighted, then a decorated separator line, then the replacement text.
 * Save goes to ApplyTextClickListener with the correction. Cancelling runs
 * ReopenCorrectionListener with the corrections list and the work selection. The builder is kept
 * rather than a built dialog, so each show() builds and shows a fresh dialog.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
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
import com.selrara.fiinote.text.LineDecorationSpan;
import com.gartabex.freenote.R;

import java.util.LinkedList;

public final class CorrectionDialog {
	private final AlertDialog.Builder builder;
	final TextView body;
	
	public CorrectionDialog(final FiiNote note, final FiiEditText mEditText, final LinkedList<TextCorrection> corrections, final int workSelStart, final int workSelEnd, TextCorrection correction) {
		boolean dark = AppSettings.current.isDark();
		
		body = (TextView)ViewInflater.inflate(note, R.layout.redcursoredit);
		body.setGravity(Gravity.TOP);
		body.setBackgroundColor(dark ? Color.BLACK : Color.WHITE);
		body.setTextColor(!dark ? Color.BLACK : Color.WHITE);
		// Sets the paint size in pixels, scaled by display density: 15 at density 2 gives 30 px.
		body.getPaint().setTextSize(15 * AppSettings.density);
		body.setLineSpacing(0, (float)1.2);
		
		FrameLayout ll = new FrameLayout(note);
		ll.addView(body);
				
		FiiSpannableStringBuilder ssb = SpanUtils.buildHighlighted(
				mEditText.getText(), correction.start, correction.end, AppSettings.current.textColor,
				AppSettings.current.accentColor, 0.6818182F);
		ssb.setLineHeight(FiiEditableFactory.lineHeight);
		// This append adds three characters, leaving the object-replacement character at length-2.
		// The span below covers only that character, giving the separator its own decorated line.
		ssb.append("\n\ufffc\n");
		ssb.setSpan(new LineDecorationSpan(3), ssb.length()-2, ssb.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(correction.replacement);
		body.setText(ssb);
		// The cursor goes to the very end, after the replacement text.
		Selection.setSelection((Spannable) body.getText(), ssb.length());
		
		View title = ViewInflater.inflate(note, R.layout.dlg_move_to_title);
		((TextView)title.findViewById(R.id.title)).setText(R.string.correction);
		((Button)title.findViewById(R.id.right_btn)).setVisibility(View.GONE);
		
		builder = 
		new AlertDialog.Builder(note).setCustomTitle(title)
		         .setView(ll).setCancelable(false)
				 .setPositiveButton(R.string.save, new ApplyTextClickListener(this, correction))
				 .setOnCancelListener(new ReopenCorrectionListener(this, note, mEditText, corrections,
						 workSelStart, workSelEnd))
				 .setNegativeButton(android.R.string.cancel, new KeyboardHideCancelListener(this));
	}
	
	public final void show() {
		builder.show();

		// Focus is requested only after show, once the view is attached to a window.
		body.requestFocus();
	}
	
}
