/*
 * Asks for a new name for an exported file through a TextInputDialog. Its button reads save when
 * relabel is true and OK otherwise. The input goes to NameInputCallback, which renames the file
 * and then shows ExportedFileDialog.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.os.Parcelable;

import com.gartabex.freenote.R;

import java.io.File;
import java.util.ArrayList;

public final class ExportNameDialog {
	
	private final TextInputDialog dialog;
	
	public ExportNameDialog(final Activity activity,final int msgId,final File file,final String mime,final String shareTitle,final ArrayList<Parcelable> files){
		// Defaults: the activity is not finished on cancel, and the button uses the save label.
		this(activity, msgId, file, mime, shareTitle, files, false, true);
	}
	
	public ExportNameDialog(final Activity activity,final int msgId,final File file,final String mime,final String shareTitle,final ArrayList<Parcelable> files,final boolean finishOnCancel,final boolean relabel){
		dialog=new TextInputDialog(activity, activity.getString(R.string.name), 0, 1, null,
				relabel ? activity.getString(R.string.save):activity.getString(android.R.string.ok), new NameInputCallback(this, activity, msgId, file, mime, shareTitle, files, finishOnCancel));
	}
	
	public ExportNameDialog(final Activity activity,final File file,final String mime,final String shareTitle,final ArrayList<Parcelable> files){
		// Uses exported_to_ as the message shown with the final path after naming.
		this(activity, R.string.exported_to_, file, mime, shareTitle,files, false, true);
	}
	
	public final void show(){
		dialog.show();
	}
}
