/*
 * Positive-button handler that saves the preview dialog's control states into AppSettings, then
 * calls exporter.showOptions and dismisses the dialog.
 */
package com.selrara.fiinote.export;

import android.content.DialogInterface;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

final class SaveClickListener2 implements DialogInterface.OnClickListener {
	final PreviewDialog owner;
	final int mode;
	final ExportHost exporter;
	
	SaveClickListener2(PreviewDialog owner, int mode, ExportHost exporter)
	{
		this.owner = owner;
		this.mode = mode;
		this.exporter = exporter; 
	}

		@Override
		public final void onClick(DialogInterface dialog, int which)
		{
		
			AppSettings.setPaperLine(owner.paperLineCheck.isChecked());
			AppSettings.setSharePaperBackground(owner.paperBackgroundCheck.isChecked());
			
			// Only controls set up for the current mode are saved; for example, PDF output
			// position 2 saves both refline and text reflow as true, and position 0 saves both as
			// false.
			if(mode == 4){
				AppSettings.setPaperIndex(owner.paperSizeSpinner.getSelectedItemPosition());			
				AppSettings.setShowPdfRefline(owner.pdfOutputSpinner.getSelectedItemPosition() != 0);
				AppSettings.setTextReflow(owner.pdfOutputSpinner.getSelectedItemPosition() == 2);
			}
			
			if(mode == 4 || mode == 3)
			{
				AppSettings.setPaperResolution(
						owner.paperResolutionSpinner.getSelectedItemPosition());
			}
			
			// charsetNames is filled only in mode 1, so this guard keeps the lookup away from a
			// null array.
			if(owner.charsetNames != null && mode == 1){
				AppSettings.setCharset(
					owner.charsetNames[owner.charsetSpinner.getSelectedItemPosition()]);
			
				AppSettings.setCrlf(
					owner.lineEndingSpinner.getSelectedItemPosition());
			}
			
			// This is read even when the JPG group is hidden; the group then keeps the state
			// loaded from usePng, so the saved value is unchanged.
			AppSettings.setExportPng(
				owner.jpgGroup.getCheckedRadioButtonId() != R.id.jpg
			);
			AppSettings.setExportHtml(owner.htmlRadio.isChecked());
			
			exporter.showOptions();
			dialog.dismiss();
		}
	}
