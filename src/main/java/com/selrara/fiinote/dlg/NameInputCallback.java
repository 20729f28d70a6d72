/*
 * Handles the rename prompt for an exported file. onInit fills the box with the current name and
 * selects the part before the extension. onSave trims the input, keeps the original extension and
 * moves the file within its folder. It then reopens ExportedFileDialog on whichever file now
 * exists. Reset and cancel do nothing.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.ArrayList;

final class NameInputCallback implements InputCallback {

	final ExportNameDialog dlg;
	final Activity activity;
	final int msgId;
	final File file;
	final String mime;
	final String shareTitle;
	final ArrayList files;
	final boolean finishOnCancel;

	NameInputCallback(final ExportNameDialog dlg, final Activity activity,
			final int msgId, final File file, final String mime,
			final String shareTitle, final ArrayList files,
			final boolean finishOnCancel) {
		this.dlg = dlg;
		this.activity = activity;
		this.msgId = msgId;
		this.file = file;
		this.mime = mime;
		this.shareTitle = shareTitle;
		this.files = files;
		this.finishOnCancel = finishOnCancel;
	}

	@Override
	public final void onReset(final View view) {
	}

	@Override
	public final void onSave(final View view) {
		String name=((EditText)view.findViewById(R.id.editValue)).getText().toString().trim();
		// Empty or all-whitespace input keeps the current name unchanged.
		name=(name.length()==0 ?  null : name);
		if(name==null){
			new ExportedFileDialog(activity, msgId, file, mime, shareTitle,files, finishOnCancel).show4();
			return;
		}
		// For regular files, the lowercased old extension is appended unless the new name already
		// ends with it, ignoring case.
		if(file.isFile()){
			final String ext=CommonUtils.getFileExtension(file.getName()).toLowerCase();
			if(!name.toLowerCase().endsWith(ext))
				name+=ext;
		}
		final File par=file.getParentFile();
		final File file2=new File(par,name);
		// An identical path means the name did not change, so the dialog reopens without moving
		// anything.
		if(file.getAbsolutePath().equals(file2.getAbsolutePath())){
			new ExportedFileDialog(activity, msgId, file2, mime, shareTitle,files, finishOnCancel).show4();
			return;
		}
		// An existing target is never overwritten; the dialog reopens on the original file and a
		// toast explains why.
		if(file2.exists()){		
				new ExportedFileDialog(activity, msgId, file, mime, shareTitle,files, finishOnCancel).show4();
				Toast.makeText(activity, activity.getString(R.string.prompt_exists_name),
						Toast.LENGTH_SHORT).show();
			return;
		}
		// If the move fails, the file keeps its old name and the dialog shows that path.
		if(!CommonUtils.moveFile(file,file2)){
			new ExportedFileDialog(activity, msgId, file, mime, shareTitle,files, finishOnCancel).show4();
			Toast.makeText(activity, activity.getString(R.string.prompt_sd_fail),
					Toast.LENGTH_SHORT).show();
		
			return;
		}
		new ExportedFileDialog(activity, msgId, file2, mime, shareTitle,files, finishOnCancel).show4();
			
		return;
	}

	
	
	@Override
	public final void onCancel(final View view) {
	}

	@Override
	public final void onInit(final View view) {
		final EditText textBox = (EditText) view
				.findViewById(R.id.editValue);
		final String name=file.getName();
		textBox.setText(name);
		final int index;
		// lastIndexOf must be above 0, so for "note.txt" only "note" is selected. A name starting
		// with a dot, such as ".hidden", or a directory gets its whole name selected.
		if(file.isFile() && ((index=name.lastIndexOf('.'))>0))
			Selection.setSelection(textBox.getText(), 0, index);
		else
			textBox.selectAll();
		textBox.requestFocus();
	}

}
