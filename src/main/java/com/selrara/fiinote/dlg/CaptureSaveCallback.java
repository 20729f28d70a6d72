/*
 * Background task and result handler for a captured bitmap. run() writes the bitmap to
 * fiinote_temp.jpg in external storage and recycles it, returning the file, or null if saving
 * failed. onResult shows an error and finishes a ShareIn host on null. Otherwise, for the four
 * listed activity types, it passes the file to AttachmentHelper with its rotation, the request
 * code, a source name and the page title.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.MhtViewer;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

final class CaptureSaveCallback implements Task{
	final CaptureRunnable owner;
	final CachedBitmap bitmap;
	CaptureSaveCallback(CaptureRunnable owner,CachedBitmap bitmap){
		this.owner=owner;
		this.bitmap=bitmap;
	}
	@Override
	public final File run() {
		File file=new File(Environment.getExternalStorageDirectory(),"fiinote_temp.jpg");
		if(!BitmapCache.saveBitmap(bitmap.bitmap,file,null)) file=null;
		// The bitmap is recycled whether or not saving succeeded, so it must not be used after
		// run().
		bitmap.bitmap.recycle();
		return file;
	}
	@Override
	public final void onResult(Object result){
		File file=(File) result;
		if(file==null){
			Toast.makeText(owner.owner.context,R.string.prompt_err_network,Toast.LENGTH_LONG).show();
			if(owner.owner.context instanceof ShareIn) ((ShareIn)owner.owner.context).finish();
		}
		else if((owner.owner.context instanceof BrowserActivity) || (owner.owner.context instanceof FiiNote) || (owner.owner.context instanceof ShareIn) || (owner.owner.context instanceof MhtViewer)){
			// A file name given to the dialog takes precedence over the URL as the source name.
			AttachmentHelper.startFileTask((Activity) owner.owner.context,file,owner.owner.requestCode,CommonUtils.getExifRotation(file.getAbsolutePath()),44,owner.owner.fileName!=null?owner.owner.fileName:owner.owner.url,owner.owner.pageTitle,false,false);
		}
	}
}
