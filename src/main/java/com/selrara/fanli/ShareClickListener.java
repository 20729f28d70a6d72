/*
 * The share button handler for the rebate dialog. It takes the trimmed typed text, or a default
 * text when that is empty, and shares it with the cached share image. A non-empty cached image is
 * shared at once. Otherwise it prepares the cache and temp directories and runs a DownloadTask
 * under a cancellable progress dialog, which shares the image once the download has been moved
 * into place.
 */
package com.selrara.fanli;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

final class ShareClickListener implements DialogInterface.OnClickListener{
	final EditText input;
	final Context context;
	ShareClickListener(EditText input,Context context){
		this.input=input;
		this.context=context;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CommonUtils.hideKeyboard(input);
		String wenAn=input.getText().toString().trim();
		if(wenAn.length()==0){
			wenAn=context.getString(R.string.fanli_wen_an);
		}
		final Context context=this.context;
		final File hbImageFile=new File(PathUtils.getHbImagePath());
		// A zero-length cached file counts as missing and is fetched again.
		if(hbImageFile.exists()&&hbImageFile.length()>0){
			RebateDialogs.shareToTimeline(context,wenAn, hbImageFile);
		}else{
			hbImageFile.getParentFile().mkdirs();
			CommonUtils.createNoMedia(hbImageFile.getParentFile());
            final TaskProgressDialog progressDialog=new TaskProgressDialog(context, R.string.prompt_processing,-1,null);
            final OfflineCheckTask task=new OfflineCheckTask(context, false);
            DialogUtils.setCancelButton(context, progressDialog,new ProgressCancelFlagListener(task, progressDialog));
			
			File downDir=PathUtils.getTempFile();
			downDir.mkdirs();
			CommonUtils.createNoMedia(downDir);
			File downFile=new File(downDir,"hb.jpg");
			// Removes any hb.jpg left in the temp directory before the download writes it.
			downFile.delete();
			
			progressDialog.setTask(new DownloadTask(downFile, task, hbImageFile, context, wenAn));
			progressDialog.show();
		}
	}
}
