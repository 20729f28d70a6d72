/*
 * Tells the user where an exported file was written and offers to rename or share it. The
 * constructor asks the media scanner to scan the file and builds a title whose right button opens
 * the rename flow. It adds a tip above the path for PDFs on KitKat and later when conversion is
 * off or the plugin is incompatible, then wires the OK, share and cancel listeners. shareFile
 * builds a send intent for one or several files and opens the app chooser.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.ArrayList;

public final class ExportedFileDialog{

	final AlertDialog dialog;
	
	public ExportedFileDialog(final Activity activity,final int msgId,final File file,final String mime,
			final String shareTitle,
			final ArrayList<Parcelable> files,final boolean finishOnCancel){
		// The scan broadcast lets the media store pick up the new file right away.
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		final View v3=ViewInflater.inflate(activity,R.layout.dlg_move_to_title);
		((TextView)v3.findViewById(R.id.title)).setText(R.string.prompt);
		final Button btn=(Button)v3.findViewById(R.id.right_btn);
		btn.setText(R.string.rename);
		btn.setOnClickListener(new RenameClickListener(this, activity, msgId, file, mime, shareTitle, files, finishOnCancel));
		
		SpannableStringBuilder msg;
		if("application/pdf".equals(mime) && Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT &&
				(!AppSettings.getInstance(activity).pdfConvertEnabled ||
				 !CommonUtils.isPdfPluginCompatible((Context) activity))){
			// The tip is kept on its own line above the path message.
			msg=SpanUtils.colored(activity.getString(R.string.pdf_convert_failed_tips), 0xffa0a0a0).append("\n");
		}else{
			msg=new SpannableStringBuilder();
		}
		// Every %s in the message is replaced by the absolute path. For example, "Saved to %s"
		// with /sdcard/a.pdf becomes "Saved to /sdcard/a.pdf".
		msg.append("\n"+activity.getString(msgId).replace("%s", file.getAbsolutePath())+"\n");
		dialog=new AlertDialog.Builder(activity).setCustomTitle(v3)
				.setMessage(msg)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, new OkDismissListener(this))
				.setNegativeButton(activity.getString(R.string.share_to)+"...", new ShareClickListener(this,activity,mime,shareTitle,files))
				.setOnCancelListener(new FinishOnCancelListener(this, finishOnCancel, activity))
				.create();
	}
	
	public static final void shareFile(final Activity activity,final String mime,final String shareTitle,final ArrayList<Parcelable> files){
		// Two or more files use ACTION_SEND_MULTIPLE with the whole list as the stream. Otherwise
		// only the first entry is sent, so files must hold at least one entry.
		final Intent shareIntent = new Intent(files.size() > 1 ? android.content.Intent.ACTION_SEND_MULTIPLE
				: android.content.Intent.ACTION_SEND);
		shareIntent.putExtra("FiiNote", true);
		// Grants the receiving app read access to the content URIs in the stream.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (files.size() > 1)
			shareIntent.putExtra(Intent.EXTRA_STREAM, files);
		else
			shareIntent.putExtra(Intent.EXTRA_STREAM, files.get(0));
		shareIntent.setType(mime);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		// If the chooser cannot be started, a toast is shown instead of the exception propagating.
		try {
			activity.startActivity(Intent.createChooser(shareIntent,
					activity.getString(R.string.choose_app)));
		} catch (Exception e) {
			Toast.makeText(activity, R.string.prompt_err_use, Toast.LENGTH_LONG)
					.show();
		}
	}

	public final void show4(){
		dialog.show();
	}
}
