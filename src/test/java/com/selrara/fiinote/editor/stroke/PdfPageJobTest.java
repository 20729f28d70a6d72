/*
 * A page with one stroke is saved, newNote opens a blank page, and PdfExporter writes both pages
 * to drawn.pdf in a cache folder. PDFBox reads the file back to count its pages.
 * ThumbnailCache.renderPdfFile then turns it into drawn.jpg, which must hold dark pixels.
 */
package com.selrara.fiinote.editor.stroke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import org.apache.pdfbox.pdmodel.PDDocument;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.ThumbnailCache;
import com.selrara.fiinote.export.PdfExporter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A drawn page is written to a PDF page, which reads back and renders as the PDF thumbnail. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PdfPageJobTest {

	@Test
	public void aDrawnPageIsWrittenToAPdfPageThatRendersBack() throws Exception {
		// Runs AsyncTask work on the calling thread, so the export finishes before the files are
		// read.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = PageRenderJobTest.noteWithAStroke();
		assertTrue(note.save(false));
		// Read before newNote, whose page name is taken from the same field for the second entry.
		String drawn = AppSettings.currentPage.noteName;
		// two pages go to the PDF writer; the empty one gives no PDF page
		note.newNote();
		File dir = new File(note.getCacheDir(), "out");
		dir.mkdirs();
		new PdfExporter().exportPdf(note, dir.getPath(), "drawn", NoteRegistry.getNotebook(AppSettings.currentRoot),
				new String[] {drawn, AppSettings.currentPage.noteName}, 0, 0, false, false, true, true, false);
		// Drains what the export posts back to the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		File pdf = new File(dir, "drawn.pdf");
		try (PDDocument read = PDDocument.load(pdf)) {
			assertEquals(1, read.getNumberOfPages());
		}
		File thumb = new File(dir, "drawn.jpg");
		// A null result fails the test; the JPEG written to thumb is what gets scanned below.
		assertNotNull(ThumbnailCache.renderPdfFile(pdf.getPath(), 310, thumb, new Paint(), Bitmap.Config.ARGB_8888, 0f));
		Bitmap page = BitmapFactory.decodeFile(thumb.getPath());
		// Counts pixels whose red channel is under 160; one is enough to show the stroke survived
		// PDF writing and rendering.
		int ink = 0;
		for (int x = 0; x < page.getWidth(); x++)
			for (int y = 0; y < page.getHeight(); y++)
				if (Color.red(page.getPixel(x, y)) < 160) ink++;
		assertTrue(ink > 0);
	}
}
