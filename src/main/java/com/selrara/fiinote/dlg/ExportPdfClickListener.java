/*
 * Reads the export options when OK is pressed and starts the export with a zero-based page range.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class ExportPdfClickListener implements DialogInterface.OnClickListener {
	private final PdfExportDialog parentDialog;
	final EditText startPageInput;
	final EditText endPageInput;
	final RadioGroup radioGroup;
	final String path;
	final String outputDir;

	ExportPdfClickListener(PdfExportDialog pdfExportDialog,
			EditText textField, EditText editText, RadioGroup rg,
			String path2, String outputDir2) {
		parentDialog = pdfExportDialog;
		startPageInput = textField;
		endPageInput = editText;
		radioGroup = rg;
		path = path2;
		outputDir = outputDir2;
	}

	@Override
	public final void onClick(DialogInterface dialog,int which) {
		// Uses dismiss rather than cancel, so the cancel listener that may finish the activity
		// does not run.
		dialog.dismiss();
		CommonUtils.hideKeyboard(startPageInput);
		CommonUtils.hideKeyboard(endPageInput);
		if (radioGroup.getCheckedRadioButtonId() == R.id.radio1) {
			parentDialog.exportPdf(path, outputDir, 0, -1);
		} else {
			// The fields hold 1-based page numbers. Unparsable input falls back to 1, an end below
			// the start is raised to it, and both become 0-based and are clamped at 0. For
			// example, inputs 5 and 3 give 4..4, and a blank start with end 3 gives 0..2.
			int startPage = 1;
			int endPage = 1;
			try {
				startPage = Integer.parseInt(startPageInput.getText()
						.toString());
			} catch (Exception exception) {
			}

			try {
				endPage = Integer.parseInt(endPageInput.getText().toString());
			} catch (Exception exception) {
			}

			if (startPage > endPage) {
				endPage = startPage;
			}
			startPage--;
			endPage--;

			if (startPage < 0) {
				startPage = 0;
			}
			if (endPage < 0) {
				endPage = 0;
			}

			parentDialog.exportPdf(path, outputDir, startPage, endPage);
		}
	}
}
