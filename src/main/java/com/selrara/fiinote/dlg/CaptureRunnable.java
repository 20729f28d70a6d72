/*
 * Draws the capture web view into a size-limited bitmap, then dismisses the dialog and hands the
 * bitmap to a progress task that saves it.
 */
package com.selrara.fiinote.dlg;

import android.graphics.Canvas;
import android.widget.Toast;

import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;
import com.gartabex.freenote.R;

import java.io.File;

final class CaptureRunnable implements Runnable {
	final CaptureDialog owner;
	CaptureRunnable(CaptureDialog owner){
		this.owner=owner;
	}
	@Override
	public final void run() {
		owner.webView.buildDrawingCache();
		CachedBitmap bitmap=null;
		try{
			bitmap=BitmapCache.createLimited(owner.webView.getWidth(),owner.webView.getHeight(),1,67108864);
			if(bitmap==null){
				Toast.makeText(owner.context,R.string.prompt_err_network,Toast.LENGTH_LONG).show();
				return;
			}
			Canvas canvas=new Canvas(bitmap.bitmap);
			// The canvas is scaled by the inverse of the returned sampleSize; for example,
			// sampleSize 2 draws at 0.5.
			float sample=(float)1/(float)bitmap.sampleSize;
			canvas.scale(sample,sample);
			owner.webView.draw(canvas);
		}catch(Throwable e){
			// On failure the bitmap is recycled and the dialog cancelled, which also finishes a
			// ShareIn host.
			if(bitmap!=null) bitmap.bitmap.recycle();
			e.printStackTrace();
			Toast.makeText(owner.context,R.string.prompt_err_network,Toast.LENGTH_LONG).show();
			owner.dialog.cancel();
			return;
		}
		// Dismiss rather than cancel, so the cancel listener does not finish a ShareIn host while
		// saving continues.
		owner.dialog.dismiss();
		new TaskProgressDialog<File>(owner.context,R.string.prompt_processing,-1,new CaptureSaveCallback(this,bitmap)).show();
	}
}
