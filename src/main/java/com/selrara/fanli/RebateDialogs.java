/*
 * Dialogs and an intent for sharing a rebate record. showRebateDialog first turns away records
 * whose level timestamp is less than a day old. Otherwise it builds a rule text holding the author
 * and a styled copy prompt, and a share dialog whose positive button passes the typed text to
 * ShareClickListener. shareToTimeline sends an image and text to a fixed activity of another app;
 * DownloadTask and ShareClickListener call it.
 */
package com.selrara.fanli;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.text.FiiUnderlineSpan;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class RebateDialogs {
	public static void showRebateDialog(Context context,NoteRecord record){
		// getLevel() is used as seconds. With a level of 1000, the record stays locked until the
		// clock passes (1000+86400)*1000 = 87400000 ms.
		if((record.getLevel()+24*60*60)*1000L>System.currentTimeMillis()){
			// The alert puts the level's date in place of %s.
			DialogUtils.showAlert(context, R.string.prompt, context.getString(R.string.fr_jz).replace("%s", new SimpleDateFormat("yyyy年M月d日").format(new Date(record.getLevel()*1000L))) );
			return;
		}
		
		View title=ViewInflater.inflate(context, R.layout.dlg_move_to_title);
		((TextView)title.findViewById(R.id.title)).setText(context.getString(R.string.fanli_jz));
		title.findViewById(R.id.right_btn).setVisibility(View.GONE);
		
		View view=ViewInflater.inflate(context, R.layout.dlg_jz);
		TextView msg=(TextView)view.findViewById(R.id.msg);
		SpannableStringBuilder ss=new SpannableStringBuilder(context.getString(R.string.fanli_jz_rule).replace("%2", context.getString(R.string.app_name)));
		// Example: with %s at index 10 and the author "abc", the text "abc " fills 10 to 13, so
		// the copy prompt starts at 10+1+3 = 14, where both spans begin.
		int index=TextUtils.indexOf(ss, "%s");
		if(record.author==null){
			ss.replace(index, index+2, context.getString(R.string.wx_login));
		}else{
			ss.replace(index, index+2, record.author+" "+context.getString(R.string.click_copy));
			ss.setSpan(new TextColorSpan(0xFF28A1CF), index+1+record.author.length(), (index+1+record.author.length()+context.getString(R.string.click_copy).length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new FiiUnderlineSpan(), index+1+record.author.length(), (index+record.author.length()+1+context.getString(R.string.click_copy).length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		msg.setText(ss);
		msg.setOnClickListener(new RebateClickListener(record, context));
		final EditText wenAn=(EditText)view.findViewById(R.id.wen_an);
		final AlertDialog dialog=CommonUtils.createDialogBuilder(context).setCustomTitle(title).setView(view)
		.setNegativeButton(android.R.string.cancel, new CancelInputClickListener(wenAn)).setPositiveButton(R.string.fanli_jz_share, new ShareClickListener(wenAn, context)).setCancelable(false).create();
		// Neither back nor an outside touch closes this dialog; only its buttons do.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	public static void shareToTimeline(Context context,String wenAn,File image){
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, CommonUtils.getFileUri(context, image));
		intent.putExtra("Kdescription", wenAn);
		context.startActivity(intent);
	}
}
