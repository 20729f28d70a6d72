/*
 * Opens the file at its path in another app through an ACTION_VIEW intent with a file URI. A toast
 * is shown when the intent cannot be started.
 */
package com.gartabex.freenote.pencil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.gartabex.freenote.R;
import com.gartabex.freenote.util.BitmapLoader;

import java.io.File;

/** A link to a file; tapping it opens the file with an app for its type. */
public class FileSpan extends ClickableSpan {
	public final String path;

	public FileSpan(String path) {
		this.path = path;
	}

	@Override
	public void onClick(View widget) {
		Context context = widget.getContext();
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String type = BitmapLoader.getMimeType(context, file.getName());
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
		}
	}
}
