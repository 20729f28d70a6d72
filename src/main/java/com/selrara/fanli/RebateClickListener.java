/*
 * A click handler on the rebate rule text that copies the record's author to the clipboard; it
 * does nothing when the author is null.
 */
package com.selrara.fanli;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.editor.ClipboardHelper;

final class RebateClickListener implements View.OnClickListener{
	final NoteRecord info;
	final Context context;
	RebateClickListener(NoteRecord info,Context context){
		this.info=info;this.context=context;
	}
	@Override
	public final void onClick(View v) {
		if(info.author!=null){
			ClipboardHelper.copyText(context, info.author);
		}
	}
}
