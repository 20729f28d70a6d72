/*
 * Cancel button of UrlDialog. In the no-URL mode, where the soft keyboard was forced open, it
 * hides the keyboard from the title field. In every case it calls QrCode.release().
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.QrCode;

final class UrlCancelListener implements DialogInterface.OnClickListener {
	final UrlDialog owner;
	final String url;
	final TextView title;
	
	UrlCancelListener(UrlDialog owner,String url,TextView title) {
		this.owner = owner;
		this.url=url;
		this.title=title;
	}
	
	@Override
	public final void onClick(DialogInterface dialog1, int which) {
		if(url==null)
			CommonUtils.hideKeyboard(title);
		QrCode.release();
	}
}
