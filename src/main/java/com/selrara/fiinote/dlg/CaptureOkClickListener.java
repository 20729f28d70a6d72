/*
 * Runs when the capture dialog's positive button is tapped, first disabling the button against
 * repeat taps. Plain insert mode on API 11+ with web saving allowed crops the view and saves a web
 * archive into a freshly emptied temp import folder. Every other case clears the crop and, once
 * storage permission is granted, schedules CaptureRunnable.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

final class CaptureOkClickListener implements View.OnClickListener {
	final CaptureDialog owner;
	CaptureOkClickListener(CaptureDialog owner){
		this.owner=owner;
	}
	@Override
	public final void onClick(View v) {
		CommonUtils.setEnabledWithAlpha(owner.dialog.getButton(AlertDialog.BUTTON_POSITIVE),false);
		if(!owner.fullPage && owner.requestCode==-1 && android.os.Build.VERSION.SDK_INT>=11 && !AppSettings.getInstance((Context) null).noWebSave){
			DisplayMetrics dm=owner.context.getResources().getDisplayMetrics();
			// Width is the screen less 14dp on each side; for example, 1080px at density 3 gives
			// 1080-84=996.
			float width=dm.widthPixels-14*AppSettings.density*2;
			// Height is the page's scroll range, capped at the screen height minus 204.6dp and
			// never less than 40dp.
			float height=Math.max(40*AppSettings.density,Math.min(dm.heightPixels-204.6f*AppSettings.density,owner.webView.getScrollRangeHeight()));
			try{
				owner.webView.setCropSize((int)width,(int)height);
			}catch(Throwable e){
				owner.dialog.cancel();
				e.printStackTrace();
				Toast.makeText(owner.context,R.string.prompt_err_network,Toast.LENGTH_LONG).show();
				return;
			}
			if(owner.progress==null) owner.progress=new TaskProgressDialog<File>(owner.context,R.string.prompt_processing,-1,null);
			owner.showProgress(true);
			String dir=PathUtils.getTempPath()+"import/";
			File tmp=new File(dir);
			// Emptying the folder first keeps files from earlier imports out of this archive.
			CommonUtils.deleteFileTree(tmp);
			tmp.mkdirs();
			owner.webView.saveWebArchive(dir,true,new NoteImageReceiver(this));
		}
		else {
			try{
				owner.webView.setCropSize(0,0);
			}catch(Throwable e){
				owner.dialog.cancel();
				e.printStackTrace();
				Toast.makeText(owner.context,R.string.prompt_err_network,Toast.LENGTH_LONG).show();
				return;
			}
			// Without storage permission the dialog is cancelled; otherwise the draw is posted 150
			// ms later on the web view.
			if(owner.context instanceof Activity && !CommonUtils.requestStoragePermission((Activity)owner.context)){
				owner.dialog.cancel();
			}else owner.webView.postDelayed(new CaptureRunnable(owner),150);
		}
	}
}
