/*
 * Builds a dialog that shows a text as a QR code image beside the text itself. It has buttons to
 * search with the whole text, look up its first line, find it in the open note, or cancel. Each
 * closing path set up here goes through cancel(), so BarcodeCancelListener releases the QR code
 * state however the dialog closes. The two search buttons leave the dialog open.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.QrCode;
import com.gartabex.freenote.R;

public final class BarcodeDialog {
	FiiNoteBase activity;
	AlertDialog dialog;

	public BarcodeDialog(FiiNoteBase activity, String text) {
		this.activity = activity;
		
		View root = ViewInflater.inflate(activity, R.layout.dlg_translate);
		
		ImageView view = (ImageView) root.findViewById(R.id.barcode);
		
		try {
			// QrCode.generate may throw or return null. Either way the image view is left as the
			// layout defines it, and only the text is shown.
			Bitmap bitmap = QrCode.generate(text);
			if(bitmap != null){
				view.setImageBitmap(bitmap);
				view.setVisibility(View.VISIBLE);
			}
		} catch (com.google.zxing.WriterException e) {
		} 
		
		((TextView)root.findViewById(R.id.bartext)).setText(text);
		
		root.findViewById(R.id.bargoogle).setOnClickListener(new GoogleSearchListener(this, activity, text));
		root.findViewById(R.id.barwiki).setOnClickListener(new WikiSearchListener(this, text, activity));
		
		View titleView = ViewInflater.inflate(this.activity, R.layout.dlg_move_to_title);
		((TextView)titleView.findViewById(R.id.title)).setText(R.string.barcode);
		titleView.findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		
		dialog = new AlertDialog.Builder(activity)
			.setCustomTitle(titleView)
			.setView(root).setCancelable(true)
			.setOnCancelListener(new BarcodeCancelListener(this))
			.setNegativeButton(android.R.string.cancel, new DialogCancelListener2(this))
			.setPositiveButton(R.string.find_in_page, new FindInPageListener(this, text))
		.create();
		
		// Touching outside cancels the dialog, which runs BarcodeCancelListener just as the back
		// key does.
		dialog.setCanceledOnTouchOutside(true);
	}
	
	public void show(){
		dialog.show();
	}
}
