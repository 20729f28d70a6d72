/*
 * Receives the path result of saving a web page and turns it into a new note. It checks that the
 * path is an existing HTML file and draws the WebView into a bitmap saved as a temporary JPEG. It
 * then moves the HTML file into a fresh note's attachment folder under a hashed name and moves the
 * JPEG beside it. The note's text holds the page title with a link image, blank lines, and the
 * snapshot as an attachment span. The note is saved under the registry lock before the dialog
 * closes and the result is reported.
 */
package com.selrara.fiinote.dlg;

import android.graphics.Canvas;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dialogs.ImportResultDisplayer;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.io.IOException;

final class NoteImageReceiver implements ValueCallback {
	final CaptureOkClickListener owner;

	NoteImageReceiver(CaptureOkClickListener listener) {
		this.owner = listener;
	}

	@Override
	public final void onReceiveValue(Object value) {

		// A non-String value would throw ClassCastException here; null means no file was produced.
		String v = (String) value;
		// The progress indicator is hidden first, so every path below, including errors, ends
		// without it.
		owner.owner.showProgress(false);
		if (v == null)
			owner.owner.showError();
		else {
			// A path not recognised as HTML is reported to AppSettings as an invalid path before
			// the error is shown.
			if (!CommonUtils.isHtmlFile(v)) {
				AppSettings.onInvalidPath();

				owner.owner.showError();
				return;
			}
			File f = CommonUtils.toFile(v);
			if (!f.exists()) {
				owner.owner.showError();
				return;
			}
			owner.owner.webView.buildDrawingCache();

			CachedBitmap bitmap = null;
			// newpath and notename name both the attachment folder and the saved note, so the same
			// pair must be used for every step below.
			String newpath = NoteRegistry.getNotesStore().getPrefix()
					+ "##unfiled";
			String notename = NoteEntry.randomId();

			ImageElement e = new ImageElement();
			e.strokeWidth = 1082163328;
			// The four points are filled after the snapshot succeeds, as the image's bounding box.
			e.points = new float[4];
			e.pointCount = 4;
			e.orientation = 0;

			String filename;

			String dir;
			
			File filename2;
			try {
				 // The bitmap is sized to the WebView, capped at 64 MiB. A null result only shows
				 // a toast and returns, leaving the dialog open.
				 bitmap = BitmapCache.createLimited(
						owner.owner.webView.getWidth(), owner.owner.webView.getHeight(), 1, 64 * 1024 * 1024);
				if (bitmap == null) {
					Toast.makeText(owner.owner.context, R.string.prompt_err_network,
							Toast.LENGTH_LONG).show();
					return;
				}

				Canvas canvas = new Canvas(bitmap.bitmap);
				// The canvas shrinks by the sample size so the full view fits the bitmap. A
				// sampleSize of 2 gives scale 0.5, drawing a 1080x1920 view into 540x960.
				float scale = 1.0f / bitmap.sampleSize;

				canvas.scale(scale, scale);
				owner.owner.webView.draw(canvas);

				File temp = new File(PathUtils.getTempPath(),
						"fiinote_temp.jpg");
				// A failed save is turned into an exception so the catch block handles it.
				if (!BitmapCache.saveBitmap(bitmap.bitmap, temp, null)) {
					throw new Exception();

				}
				// The size is read before recycle, because the bitmap cannot be used afterwards.
				e.width = bitmap.bitmap.getWidth();
				e.height = bitmap.bitmap.getHeight();
				bitmap.bitmap.recycle();
				bitmap.bitmap = null;

				dir = NoteDocument.getAttachmentDir(newpath,
						notename);

				// Moves the HTML file into the attachment folder under a hashed name that keeps
				// its extension; a null result aborts through the catch.
				filename2 = CommonUtils.moveToHashedName(f,
						dir, CommonUtils.getFileExtension(f.getName()), true);
				if (filename2 == null)
					throw new IOException();

				filename = filename2.getName();

				e.setSource(filename, owner.owner.url);

				// The snapshot name is the hashed HTML name with its extension cut off and .jpg
				// appended, so both files share a base name.
				String ext = CommonUtils.getFileExtension(filename);
				filename = filename.substring(0, filename.length() - ext.length())
						+ ".jpg";
				File file4 = new File(NoteDocument.getAttachmentDir(newpath,
						notename), filename);

				// renameTo returns false rather than throwing, so failure is converted into an
				// exception here.
				if (!temp.renameTo(file4))
					throw new IOException();

			} catch (Throwable t) {
				// Any failure above recycles a live bitmap, shows a toast and cancels the dialog
				// instead of creating a note.
				if (bitmap != null && bitmap.bitmap != null) {
					bitmap.bitmap.recycle();
				}
				t.printStackTrace();
				Toast.makeText(owner.owner.context, R.string.prompt_err_network,
						Toast.LENGTH_LONG).show();
				owner.owner.dialog.cancel();
				return;
			}
			
			NoteDocument nn = new NoteDocument(newpath, notename,
					null, null);
			// The bounding box runs from the origin to the snapshot's pixel size.
			e.points[0] = 0;
			e.points[1] = 0;
			e.points[2] = e.width;
			e.points[3] = e.height;
			// U+FFFC, the object replacement character, is the single character the attachment
			// span is attached to.
			String singleTon = "\uFFFC";

			// Display width is the pixel width in density-independent units, at least 10. For
			// example, 1080 px at density 3 gives 360.
			AttachmentSpan span = new AttachmentSpan(
					nn.getAttachmentsDir(), filename, e, Math.max(
							(int) (e.width / AppSettings.density), 10));

			// A 29.2 dp line is rounded to pixels, scaled by the first zoom step and rounded
			// again. At density 2 with step 1.0 this is 58.
			float lineHeight = (int) ((int) (29.2f * AppSettings.density + 0.5f) * AppSettings.scaleSteps[0] + 0.5f);

			// empty lines that leave room for the image below the title
			int lines = (int) ((e.height + lineHeight - 1) / lineHeight) + 1;
			FiiSpannableStringBuilder spanned = SpanUtils.wrapSpan(
					singleTon, span);
			// Ceiling division plus one. A 960 px snapshot with 58 px lines gives (960+57)/58 =
			// 17, plus 1 = 18 newlines.
			StringBuilder sb = new StringBuilder(lines);
			for (int i = 0; i < lines; i++) {
				sb.append('\n');
			}
			nn.pageLines = Math.max(
					(int) (e.width / AppSettings.density), 10);

			// A page without a title is titled with its URL.
			String web_title = owner.owner.webView.getTitle();
			if (web_title == null)
				web_title = owner.owner.url;

			boolean result;
			// The text is the title with an image link to the HTML file, then the blank lines,
			// then the snapshot span and a final newline.
			nn.text = NoteLinkSpan.appendImage(new FiiSpannableStringBuilder(
					web_title), filename2.getName(),
					4, 1);
			nn.text.append(sb).append(spanned).append('\n');

			// The id comes from the current time in milliseconds, and the title and change flags
			// are set before saving.
			nn.noteId = System.currentTimeMillis();
			nn.titleOverride = web_title;
			nn.titleSet = true;
			nn.textChanged = true;
			// Saving holds NoteRegistry.lock so it does not interleave with other code locking on
			// the registry.
			synchronized (NoteRegistry.lock) {
				result = nn.save(owner.owner.context, true, false, true);
			}

			// The dialog is dismissed, not cancelled, on completion; the save result is reported
			// whether or not the save succeeded.
			owner.owner.dialog.dismiss();
			ImportResultDisplayer.showSaveResult(owner.owner.context, result,
					notename, newpath, false, false,
					false);

		}
	}
}
