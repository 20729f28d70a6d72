/*
 * Saves the stroked note from PageRenderJobTest and scans the thumbnail.jpg that the save writes,
 * expecting both paper and ink pixels.
 */
package com.selrara.fiinote.editor.stroke;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Saving a page drawn on in the editor writes its thumbnail: the drawing on the page's paper. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ThumbnailJobTest {

	@Test
	public void savingThePageWritesAThumbnailOfTheDrawing() throws Exception {
		FiiNote note = PageRenderJobTest.noteWithAStroke();
		assertTrue(note.save(false));
		// The path is built by plain concatenation, so getNotesDir must end with a separator.
		byte[] jpeg = Files.readAllBytes(new File(AppSettings.currentNote.getNotesDir() + "thumbnail.jpg").toPath());
		Bitmap thumb = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		int paper = 0, ink = 0;
		for (int x = 0; x < thumb.getWidth(); x++)
			for (int y = 0; y < thumb.getHeight(); y++)
				if (Color.red(thumb.getPixel(x, y)) > 200) paper++; else if (Color.red(thumb.getPixel(x, y)) < 160) ink++;
		// The stroke covers less than the page, so paper must outnumber ink, and at least one ink
		// pixel shows it was drawn.
		assertTrue(paper > ink && ink > 0);
	}
}
