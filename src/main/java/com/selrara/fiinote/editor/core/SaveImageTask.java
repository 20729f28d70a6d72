/*
 * Produces an image path in the background and acts on it when done. When a document is given, run
 * renders the item to a file. If there is no path, it falls back to file2, copying it into the
 * public Pictures folder when saving to the gallery. onResult then hands HTML paths or non-gallery
 * files to the editor state, or triggers a media scan and shows a toast.
 */
package com.selrara.fiinote.editor.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.ItemRenderer;
import com.gartabex.freenote.R;

import java.io.File;

final class SaveImageTask implements Task {
	final NoteDocument file;
	final FiiNote note;
	final ItemRenderer page;
	final boolean toGallery;
	final File file2;
	SaveImageTask(NoteDocument file, FiiNote note, ItemRenderer page,
			boolean toGallery, File file2) {
		this.file = file;
		this.note = note;
		this.page = page;
		this.toGallery = toGallery;
		this.file2 = file2;
	}

	private String resolvePath() {
		String path = null;
		if(file != null){
			path = PicView.renderItemToFile(note, file, page, toGallery);
		}
		// This fallback also covers a render that returned null.
		if(path == null){
			 if (!toGallery) {
				path = file2.getAbsolutePath();
			} else {
				// Pictures is created first so the copy has a target; if the copy fails, the path
				// falls back to file2 itself.
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES).mkdirs();
				path = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES) + "/" + file2.getName();
				try {
					CommonUtils.copyFile(file2, new File(path), true);
				} catch (Exception ex) {
					path = file2.getAbsolutePath();
				}
			}
		}
		return path;
	}
	@Override
	public Object run() {
		return resolvePath();
	}

	@Override
	public void onResult(Object result) {
		final String path = (String) result;
		if (toGallery) {
			if (CommonUtils.isHtmlFile(path))
				note.editState.handlePath(path);
			else {
				// The scan broadcast lets gallery apps index the new image.
				note.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.fromFile(new File(path))));
				Toast.makeText(note, R.string.saved, Toast.LENGTH_SHORT)
						.show();
			}
		}else{
			note.editState.handleFile(new File(path));
		}
	}
}
