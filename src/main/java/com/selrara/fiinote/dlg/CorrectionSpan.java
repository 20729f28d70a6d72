/*
 * Marks one corrected run in the preview. Tapping it closes the preview and opens CorrectionDialog
 * on that correction with the shared list and range.
 */
package com.selrara.fiinote.dlg;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.selrara.fiinote.editor.core.write.TextCorrection;

final class CorrectionSpan extends ClickableSpan {
	private final CorrectionPreviewDialog parent;
	private TextCorrection change;
	private int color;

	public CorrectionSpan(CorrectionPreviewDialog correctionPreviewDialog,
			TextCorrection textCorrection, int i) {
		parent = correctionPreviewDialog;
		change = textCorrection;
		color = i;
	}

	@Override
	public final void onClick(View view) {
		parent.dialog.cancel();
		(new CorrectionDialog(parent.note, parent.text, parent.changes,
				parent.start, parent.end, change)).show();
	}

	/**
	 * Not calling super keeps the default link colour and underline off. Text is drawn black on
	 * the colour chosen by the preview.
	 */
	@Override
	public final void updateDrawState(TextPaint textpaint) {
		textpaint.bgColor = color;
		textpaint.setColor(0xff000000);
	}
}
