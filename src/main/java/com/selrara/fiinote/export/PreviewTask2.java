/*
 * Re-runs the export for the preview dialog: run gathers the current control states into one
 * startExport call, and onResult stores the returned file path and page size on the dialog and
 * reloads the WebView.
 */
package com.selrara.fiinote.export;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.dlg.Task;
import com.gartabex.freenote.R;

final class PreviewTask2 implements Task {
	final PreviewDialog owner;
	final ExportHost exporter;
	final Context context;
	
	PreviewTask2(PreviewDialog owner, ExportHost exporter, Context context){
		this.owner = owner;
		this.exporter = exporter;
		this.context = context;
	}
	
	@Override
	public final Object run(){
		// The charset is passed only in mode 1, where charsetNames is filled; PDF output positions
		// 0 and 2 become the two flags, matching what SaveClickListener2 stores.
		return exporter.startExport(
			owner.paperLineCheck.isChecked(), 
			owner.paperBackgroundCheck.isChecked(), 
			owner.jpgGroup.getCheckedRadioButtonId() == R.id.jpg,
			owner.paperSizeSpinner.getSelectedItemPosition(),
			owner.paperResolutionSpinner.getSelectedItemPosition(),
			(owner.charsetNames != null && owner.mode == 1 ? 
			owner.charsetNames[owner.charsetSpinner.getSelectedItemPosition()] :
			null),
			owner.htmlRadio.isChecked(),
			owner.pdfOutputSpinner.getSelectedItemPosition() == 0,
			owner.pdfOutputSpinner.getSelectedItemPosition() == 2,
			owner.pageWidth,
			owner.pageHeight
		);
	}
	
	@Override
	public final void onResult(Object result){
		ExportResult r = (ExportResult) result;
		// processing is cleared before the null check, so a failed render does not block later
		// re-renders.
		owner.processing = false;
		
		if(r != null){
			owner.filePath = r.path;
			owner.pageWidth = r.pageWidth;
			owner.pageHeight = r.pageHeight;
			owner.loadPreview();
		}
		else{
			// A null result is reported as out of memory, and the previous preview and page size
			// are kept.
			Toast.makeText(context, R.string.prompt_out_of_memory, Toast.LENGTH_LONG).show();
		}
	}
}
