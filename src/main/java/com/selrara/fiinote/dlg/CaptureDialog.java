/*
 * Shows a dialog that loads a URL in a CropWebView so the user can capture it. The constructor
 * sets up the web view, a chrome client that writes load progress into the custom title, and the
 * reload, cancel and cancel-listener handlers; open() shows the dialog. Once it is shown,
 * onDialogShow installs CaptureOkClickListener, which either saves a cropped web archive or
 * schedules CaptureRunnable to draw the view into a bitmap. The listeners read and write this
 * object's package fields.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

public final class CaptureDialog{
	Context context;
	CropWebView webView;
	AlertDialog dialog;
	TextView title;
	String pageTitle,fileName;
	TaskProgressDialog progress;
	int requestCode;
	String url;
	boolean fullPage;
	public CaptureDialog(Context context,String url){
		this(context,url,-1,null,false);
	}
	public CaptureDialog(final Context context,String url,int requestCode,String fileName,boolean fullPage){
		this.context=context;
		this.url=url;
		this.requestCode=requestCode;
		this.fileName=fileName;
		this.fullPage=fullPage;
		View view=ViewInflater.inflate(context,R.layout.dlg_move_to_title);
		title=(TextView) view.findViewById(R.id.title);
		title.setText(R.string.insert);
		((Button) view.findViewById(R.id.right_btn)).setText(R.string.reload);
		webView=new CropWebView(context);
		WebSettings setting=webView.getSettings();
		setting.setSavePassword(false);
		setting.setSaveFormData(false);
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(true);
		setting.setUseWideViewPort(true);
		if (android.os.Build.VERSION.SDK_INT >= 11) setting.setDisplayZoomControls(true);
		setting.setBuiltInZoomControls(true);
		setting.setAppCacheEnabled(false);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		setting.setBlockNetworkLoads(false);
		webView.setWebChromeClient(new CaptureChromeClient(this,context));
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		((Button) view.findViewById(R.id.right_btn)).setOnClickListener(new CaptureReloadListener(this));
		// The positive label is snapshot when full-page or a request code is set, otherwise OK;
		// its dialog listener does nothing, because onDialogShow replaces the button's handler.
		AlertDialog.Builder builder=new AlertDialog.Builder(context)
		.setCustomTitle(view)
		.setView(webView)
		.setCancelable(true)
		.setPositiveButton(fullPage||requestCode!=-1?R.string.snapshot:android.R.string.ok,new CapturePositiveListener(this))
		.setOnCancelListener(new CaptureDismissListener(this,context))
		.setNegativeButton(android.R.string.cancel,new CaptureCancelListener(this));
		dialog=builder.create();
	}
	final void showProgress(boolean show){
		if(progress!=null){
			if(show) progress.show();
			else{
				try{
					progress.dismiss();
				}catch(Throwable e){}
			}
		}
	}
	final void showError(){
		Toast.makeText(context,R.string.prompt_err_network,Toast.LENGTH_LONG).show();
		dialog.cancel();
	}
	final void onDialogShow(){
		DialogUtils.styleDialogButtons(dialog);
		// Setting the button's own click listener after show stops AlertDialog from dismissing on
		// tap, so the dialog stays open while capture runs.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new CaptureOkClickListener(this));
	}
	public final void open() {
		// On API 8 and later the show listener calls onDialogShow; older versions have no
		// OnShowListener, so it is called right after show().
		if (android.os.Build.VERSION.SDK_INT >= 8) dialog.setOnShowListener(new CaptureShowListener(this));
		dialog.show();
		if (android.os.Build.VERSION.SDK_INT<8) onDialogShow();
	}
}
