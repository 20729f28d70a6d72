/*
 * Builds the PDF export dialog for one file and, on OK, launches a background conversion shown in
 * a progress dialog. The constructor clears the temporary output folder and opens the PDF only to
 * count its pages, which prefill the end field. ExportPdfClickListener turns the chosen range into
 * a call to exportPdf. exportPdf passes this object to ImageConvertTask and
 * ProgressCancelListener. Create the object with the constructor, then call show().
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.apache.pdfbox.pdmodel.PDDocument;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.LinkedList;

public final class PdfExportDialog {
	private android.app.AlertDialog dialog;
	Activity activity;
	TaskProgressDialog<Boolean> progress;
	/**
	 * files starts empty and cancelled starts false; neither is changed in this class.
	 */
	LinkedList<String> files;
	boolean cancelled;

	public PdfExportDialog(Activity activity2, String filename) {
		files = new LinkedList<String>();
		PDDocument pdfDocument = null;
		activity = activity2;
		String outDirectory = (new StringBuilder(PathUtils.getTempPath()))
				.append("pdf/").toString();
		// Deleted and recreated so each export starts with an empty folder.
		File myoutDirectoryFile = new File(outDirectory);
		CommonUtils.deleteFileTree(myoutDirectoryFile);
		myoutDirectoryFile.mkdirs();
		CommonUtils.createNoMedia(PathUtils.getTempFile());
		// Stays 1 when the file cannot be loaded. Any load error is ignored, and the document is
		// closed whenever it was opened.
		int maxPageNum = 1;
		try {
			pdfDocument = PDDocument.load(new File(filename));
			maxPageNum = pdfDocument.getNumberOfPages();
		} catch (Throwable throwable) {
		} finally {
			if (pdfDocument != null) {
				try {
					pdfDocument.close();
				} catch (Exception e) {
				}
			}
		}

		View layout = LayoutInflater.from(activity).inflate(
				R.layout.dlg_pdf_radio, null);
		EditText startPage = (EditText) layout
				.findViewById(R.id.page_begin);
		EditText endPage = (EditText) layout
				.findViewById(R.id.page_end);
		// The start field is left blank, which ExportPdfClickListener reads as page 1.
		endPage.setText(String.valueOf(maxPageNum));

		RadioGroup radioGroup = (RadioGroup) layout
				.findViewById(R.id.radio_group);
		radioGroup.setOnCheckedChangeListener(new PageRangeRadioListener(this,
				startPage, endPage));

		dialog = (new AlertDialog.Builder(activity))
				.setView(layout)
				.setPositiveButton(
						android.R.string.ok,
						new ExportPdfClickListener(this, startPage, endPage,
								radioGroup, filename, outDirectory))
				.setNegativeButton(android.R.string.cancel,
						new CancelButtonListener(this))
				.setCancelable(true)
				.setOnCancelListener(new FinishOnCancelListener2(this))
				.setTitle(new File(filename).getName()).create();
		dialog.getWindow().setSoftInputMode(2);
	}

	public final void exportPdf(String filename, String outDirectory, int start,
			int end) {
		DisplayMetrics displayMetrics = activity.getResources()
				.getDisplayMetrics();
		// The longer screen side is passed to the conversion task, so the value does not depend on
		// orientation.
		int screenWidth = Math.max(displayMetrics.widthPixels,
				displayMetrics.heightPixels);

		// The progress dialog has a maximum of 100 and runs ImageConvertTask over the chosen pages
		// into the output folder.
		progress = new TaskProgressDialog<Boolean>(activity,
				R.string.prompt_processing, 100, new ImageConvertTask(this,
						filename, start, end, screenWidth, outDirectory));
		DialogUtils.setCancelButton(activity, progress,
				new ProgressCancelListener(this));
		progress.show();
	}

	public final void show() {
		dialog.show();
	}
}
