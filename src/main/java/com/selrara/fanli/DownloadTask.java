/*
 * A task that downloads the share image from the default host into a temporary file. Unless the
 * task was cancelled, it then moves the file to the cached image path and opens the timeline share
 * with it. ShareClickListener builds this task when there is no cached image and gives it to a
 * progress dialog. The OfflineCheckTask it holds carries the cancel flag that a button on the
 * progress dialog sets.
 */
package com.selrara.fanli;

import com.selrara.fiinote.config.AppSettings;
import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

final class DownloadTask implements Task{
	final File targetFile;
	final OfflineCheckTask task;
	final File hbImageFile;
	final Context context;
	final String wenAn;
	DownloadTask(File targetFile,OfflineCheckTask task,File hbImageFile,Context context,String wenAn){
		this.targetFile=targetFile;
		this.task=task;this.hbImageFile=hbImageFile;this.context=context;
		this.wenAn=wenAn;
	}
	@Override
	public final Object run() {
		// The download gets a 256 KiB (262144 byte) working buffer.
		byte[] buffer=new byte[256*1024];
		// Only a return of 0 counts as success; any other result gives null, which onResult treats
		// as a failure.
		if(0==HttpClient.download("https://" + AppSettings.defaultHost + "/fanli/hb.jpg", targetFile, task, null, buffer)){
			return targetFile;
		}
		return null;
	}
	@Override
	public final void onResult(Object value) {
		
		// After a cancel the result is dropped silently: there is no toast and no share.
		if(!task.cancelled){
			File resultFile=(File)value;
			// The error toast appears when the result is null, when the file is empty or when the
			// move to the cache path fails. The short-circuit order keeps length() from running on
			// null.
			if(resultFile==null||resultFile.length()<=0||!CommonUtils.moveFile(resultFile, hbImageFile)){
				Toast.makeText(context, R.string.prompt_err_network, Toast.LENGTH_LONG).show();
			}else{
				final Context context=this.context;
				CommonUtils.createNoMedia(hbImageFile.getParentFile());
				RebateDialogs.shareToTimeline(context,wenAn, this.hbImageFile);
			}
		}
	}
}
