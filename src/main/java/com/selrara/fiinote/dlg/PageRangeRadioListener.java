/*
 * Enables the begin and end page fields only while a choice other than radio1 is checked. radio1
 * is the option exported as pages 0 to -1 without reading these fields.
 */
package com.selrara.fiinote.dlg;

import android.widget.EditText;
import android.widget.RadioGroup;

import com.gartabex.freenote.R;

final class PageRangeRadioListener implements
		RadioGroup.OnCheckedChangeListener {
	private final PdfExportDialog parent;
	final EditText beginField;
	final EditText endField;

	PageRangeRadioListener(PdfExportDialog pdfExportDialog, EditText textField,
			EditText editText) {
		parent = pdfExportDialog;
		beginField = textField;
		endField = editText;
	}

	@Override
	public final void onCheckedChanged(
			RadioGroup radiogroup, int itemId) {
		beginField.setEnabled(itemId != R.id.radio1);
		endField.setEnabled(itemId != R.id.radio1);
	}
}
