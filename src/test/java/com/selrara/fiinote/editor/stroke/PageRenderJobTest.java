package com.selrara.fiinote.editor.stroke;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;

import org.robolectric.RuntimeEnvironment;

import com.selrara.fiinote.brush.Brush;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.TemplateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PageRenderJobTest {

	private static NoteDocument noteWithStroke(Context context) {
		TemplateManager.init();
		BrushRegistry.ALT_INSTANCE.applyColors(context, new BrushPrefs(context));
		Brush pen = (Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(1);
		Element e = pen.createElement(0xFF000000, new float[12], 1f);
		pen.isHitAt(e, 10, 40, 0, 1f);
		Rect dirty = new Rect();
		dirty.right = Integer.MIN_VALUE;
		Canvas scratch = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		for (int x = 20; x < 300; x += 20) {
			pen.isInArea(e, false, x, 40, 0, dirty, scratch, new Path(), 1f);
		}
		pen.isInRegion(e, false, 300, 40);
		NoteDocument note = new NoteDocument(null, "page", null, null);
		note.document.add(e);
		return note;
	}

	@Test
	public void pageThumbnailShowsTheDrawing() {
		Context context = RuntimeEnvironment.getApplication();
		Bitmap thumb = PageRenderer.drawThumbnail(context, noteWithStroke(context), null, Color.WHITE, false, false, 1080);
		assertNotNull(thumb);
		boolean inked = false;
		for (int x = 0; x < thumb.getWidth() && !inked; x++)
			for (int y = 0; y < thumb.getHeight() && !inked; y++)
				inked = thumb.getPixel(x, y) != Color.WHITE;
		assertNotEquals(false, inked);
	}

	@Test
	public void pageIsRenderedToABitmap() {
		Context context = RuntimeEnvironment.getApplication();
		Bitmap page = PageRenderer.createPreviewBitmap(context, noteWithStroke(context), null, 400, 300, 0, 1f, false);
		assertNotNull(page);
		assertNotEquals(0, page.getWidth());
		int paper = page.getPixel(0, 0);
		boolean inked = false;
		for (int x = 0; x < page.getWidth() && !inked; x++)
			for (int y = 0; y < page.getHeight() && !inked; y++)
				inked = page.getPixel(x, y) != paper;
		assertNotEquals(false, inked);
	}
}
