/*
 * Shows the changelog page for an available upgrade in a WebView dialog. The constructor
 * configures the view and builds the page URL from the default host, the upgrade's version, and
 * the app's language and country. It also wires a progress title, a reload button, a cancel button
 * and a market button. show() displays the dialog and styles its buttons.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.net.ParsedEntry;
import com.gartabex.freenote.R;

public final class ChangelogDialog{
	TextView title;
	AlertDialog dialog;
	public ChangelogDialog(Context context,ParsedEntry upgrade){
		View view=ViewInflater.inflate(context,R.layout.dlg_move_to_title);
		title=(TextView) view.findViewById(R.id.title);
		title.setText(R.string.prompte_new_version);
		((Button) view.findViewById(R.id.right_btn)).setText(R.string.reload);
		WebView webView=new WebView(context);
		WebSettings setting=webView.getSettings();
		setting.setSavePassword(false);
		setting.setSaveFormData(false);
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(true);
		setting.setUseWideViewPort(true);
		if (android.os.Build.VERSION.SDK_INT >= 11) setting.setDisplayZoomControls(true);
		setting.setBuiltInZoomControls(true);
		// Disabling the app cache is applied only from API 7.
		if (Build.VERSION.SDK_INT >= 7) setting.setAppCacheEnabled(false);
		webView.setWebChromeClient(new ChangelogChromeClient(this));
		webView.setWebViewClient(new WebViewClient());
		// For example, version 5 with language en and country US requests
		// changelog.jsp?os=0&v=5&lang=en-US on the default host.
		webView.loadUrl("https://"+AppSettings.defaultHost+"/changelog.jsp?os=0&v="+upgrade.version+"&lang="+AppSettings.language+"-"+AppSettings.country);
		((Button) view.findViewById(R.id.right_btn)).setOnClickListener(new ChangelogReloadListener(this,webView));
		AlertDialog.Builder builder=new AlertDialog.Builder(context)
			.setCustomTitle(view)
			.setView(webView)
			.setCancelable(true)
			.setOnCancelListener(new ChangelogDismissListener(this))
			.setNegativeButton(android.R.string.cancel,new ChangelogCancelListener(this));
		// The positive button sends the user to this app's market page.
		builder.setPositiveButton(R.string.enter_market,new MarketOpenListener(context.getPackageName(),context));
		dialog=builder.create();
	}
	public final void show(){
		// On API 8 and later the buttons are styled from a show listener; older versions lack
		// OnShowListener, so styling follows show() directly.
		if (android.os.Build.VERSION.SDK_INT >= 8) dialog.setOnShowListener(new ChangelogShowListener(this));
		dialog.show();
		if (android.os.Build.VERSION.SDK_INT<8) DialogUtils.styleDialogButtons(dialog);
	}
}
